/*
 * Shows the current folio's table of contents as a single-choice list. The constructor injects its
 * dependencies, takes the folio from the view model and wraps its articles in a TocListAdapter.
 * Tapping a row navigates to that article and closes the drawer if one has been set.
 * updateSelectedArticle maps the folio's focus index to a row and checks it, both at construction
 * and, once setDrawerLayout is called, whenever the drawer opens or a drag starts while the left
 * drawer is hidden. onDestroy passes teardown on to the adapter.
 */
package com.adobe.dpspub.engage.android.folioview.toc;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.adobe.dpspub.engage.android.MainApplication;
import com.adobe.dpspub.engage.android.R;
import com.adobe.dpspub.engage.android.folioview.controller.FolioViewUtils;
import com.adobe.dpspub.engage.android.folioview.controller.NavigationController;
import com.adobe.dpspub.engage.android.folioview.model.FolioViewModel;
import com.adobe.dpspub.engage.android.folioview.view.FolioDrawerLayout;
import com.adobe.dpspub.engage.android.model.Article;
import com.adobe.dpspub.engage.android.model.Folio;

import javax.inject.Inject;

public class TocListView extends ListView
{
	@Inject
	FolioViewModel _viewModel;
	
	@Inject
	NavigationController _navController;

	@Inject
	FolioViewUtils _folioViewUtils;
	
	private Folio _folio = null;
	private FolioDrawerLayout _drawerLayout = null;
	
	private final TocListAdapter _adapter;
	
	public TocListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		MainApplication.getApplication().getApplicationGraph().inject(this);
		
		_folio = _viewModel.getCurrentFolio();
		
		// Both the adapter and the initial selection need the folio, so construction fails without
		// one.
		if (_folio == null) {
			throw new IllegalStateException("Folio must be set before creating the ToC");
		}
		
		_adapter = new TocListAdapter(context, _folio.getArticles(), _folio.isRightBinding());
		
		setAdapter(_adapter);
		setOnItemClickListener(new OnItemClickListener() {
			// The tapped row is one of the adapter's TocListItemView rows, so the article is read
			// from the view rather than looked up by position.
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Navigate to the selected article
				Article article = ((TocListItemView)view).getArticle();
				_navController.setFolioPosition(article,
						NavigationController.SetFolioPositionOptions.RESET_ARTICLE_POSITION);
				
				if (_drawerLayout != null) {
					_drawerLayout.closeDrawers();
				}
			}
		});
		
		setContentDescription(getResources().getString(R.string.TABLE_OF_CONTENTS_ACCESSIBILITY_HINT));
		setChoiceMode(CHOICE_MODE_SINGLE);
		updateSelectedArticle(_folio.getScrollPosition().getFocusIndex());
	}
	

	public void setDrawerLayout(final FolioDrawerLayout drawerLayout) {
		_drawerLayout = drawerLayout;
		_drawerLayout.setDrawerListener(new FolioDrawerLayout.DpsDrawerListener() {
			
			@Override public void onDrawerOpening(int gravity) {
				updateSelectedArticle(_folio.getScrollPosition().getFocusIndex());
			}

			@Override public void onDrawerStateChanged(int newState) {
				switch (newState) {
				case DrawerLayout.STATE_DRAGGING:
					// A drag started while the drawer is closed: refresh the selection before it shows
					if (! _drawerLayout.isDrawerVisible(Gravity.LEFT)) {
						updateSelectedArticle(_folio.getScrollPosition().getFocusIndex());
					}
					break;
				default:
					break;
				}
			}
		});
	}
	

	private void updateSelectedArticle(int focusIndex) {
		Article[] articles = new Article[_folio.getArticles().size()];
		_folio.getArticles().toArray(articles);
		
		// Clamps into the article range: with 5 articles, a focus index of 9 becomes 4 and -2
		// becomes 0.
		int index = Math.max(0, Math.min(articles.length - 1, focusIndex));
		int itemCount = _adapter.getCount();

		// The step back stops at index 0 even if that article is still unlisted; the id search
		// then finds no row and falls back to row 0.
		Article focusedArticle = articles[index];
		
		// Step back to the nearest article that is listed in the ToC
		while ((focusedArticle.isAdvertisement() || focusedArticle.hideFromToc()) &&
			   index > 0) {
			focusedArticle = articles[--index];
		}

		String idToSelect = focusedArticle.getId();
		int selectedIndex;
		// Finds the row whose article has the wanted id; the loop ends at itemCount when none
		// matches.
		for (selectedIndex = 0; selectedIndex < itemCount; selectedIndex++) {
			if (((Article)_adapter.getItem(selectedIndex)).getId() == idToSelect) {
				break;
			}
		}
		
		if (selectedIndex == itemCount) {
			selectedIndex = 0;
		}
		
		// Checking drives the highlight of the Checkable rows, and setSelection also scrolls that
		// row into view.
		setItemChecked(selectedIndex, true);
		setSelection(selectedIndex);
	}

	
	public void onDestroy() {
		_adapter.onDestroy();
	}
}
