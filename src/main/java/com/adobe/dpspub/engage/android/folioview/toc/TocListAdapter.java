/*
 * Feeds a table-of-contents list with the articles of a signaling list that are not hidden from
 * the ToC, reversed for right-binding folios. Handlers on the list's add, remove and reorder
 * signals, and on each article's changed signal, post one shared runnable that rebuilds
 * _filteredArticles and then notifies observers. getCount, getItem and getView read only that
 * filtered copy. The constructor must inject _threadUtils before any handler can fire, and
 * onDestroy detaches the handlers from the list and from the articles it holds at that moment.
 */
package com.adobe.dpspub.engage.android.folioview.toc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.adobe.dpspub.engage.android.MainApplication;
import com.adobe.dpspub.engage.android.R;
import com.adobe.dpspub.engage.android.model.Article;
import com.adobe.dpspub.engage.android.model.PropertyChange;
import com.adobe.dpspub.engage.android.signal.Signal;
import com.adobe.dpspub.engage.android.signal.collection.SignalingList;
import com.adobe.dpspub.engage.android.utils.concurrent.ThreadUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

public class TocListAdapter extends BaseAdapter
{
	private final SignalingList<Article> _articles;
	/**
	 * The snapshot the list shows, rebuilt only by updateFilteredArticles, so positions index this
	 * list and not _articles.
	 */
	private final List<Article> _filteredArticles = new ArrayList<Article>();
	
	private final LayoutInflater _layoutInflater;
	private final boolean _isRightBinding;
	
	@Inject
	ThreadUtils _threadUtils;
	
	/**
	 * Article property names that change what a row shows or whether it is listed; changes to any
	 * other property are ignored.
	 */
	private static final String[] DATA_SET_CHANGE_PROPERTIES = new String[] {
		"title",
		"kicker",
		"tocThumbnail",
		"hideFromToc"
	};

	/**
	 * One shared instance, so every signal hands the same rebuild-then-notify work to ThreadUtils.
	 */
	private final Runnable _updateArticlesRunnable = new Runnable() {
		@Override
		public void run() {
			updateFilteredArticles();
			notifyDataSetChanged();
		}
	};
	
	private final Signal.Handler<List<Article>> _articleListChangeHandler = new Signal.Handler<List<Article>>()
	{
		@Override
		public void onDispatch(List<Article> articles) {
			_threadUtils.postOnUiThread(_updateArticlesRunnable, 0, true);
		}
	};
	
	private final Signal.Handler<List<PropertyChange<Article>>> _articleChangeHandler = new Signal.Handler<List<PropertyChange<Article>>>()
	{
		@Override
		public void onDispatch(List<PropertyChange<Article>> changes)
		{
			// Returns at the first matching property, so a batch that changes both title and
			// kicker posts the update once.
			for (PropertyChange<Article> change : changes)
			{
				String name = change.getPropertyName();
				
				for (String datasetChangeProperty : DATA_SET_CHANGE_PROPERTIES)
				{
					if (datasetChangeProperty.equals(name))
					{
						_threadUtils.postOnUiThread(_updateArticlesRunnable, 0, true);
						return;
					}
				}
			}
		}
	};

	public TocListAdapter(Context context, SignalingList<Article> articles, boolean isRightBinding)
	{
		if (context == null)
		{
			throw new IllegalArgumentException("Expected a non-null context.");
		}
		if (articles == null)
		{
			throw new IllegalArgumentException("Expected a non-null list of articles.");
		}
		
		// Must come before the signal registrations below, because the handlers call _threadUtils.
		MainApplication.getApplication().getApplicationGraph().inject(this);
		
		_articles = articles;
		_layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		_isRightBinding = isRightBinding;
		
		_articles.getAddSignal().add(_articleListChangeHandler);
		_articles.getRemoveSignal().add(_articleListChangeHandler);
		_articles.getReorderSignal().add(_articleListChangeHandler);
				
		updateFilteredArticles();
	}
	
	public void onDestroy() {
		_articles.getAddSignal().remove(_articleListChangeHandler);
		_articles.getRemoveSignal().remove(_articleListChangeHandler);
		_articles.getReorderSignal().remove(_articleListChangeHandler);
		
		Article[] articles = new Article[_articles.size()];
		_articles.toArray(articles);
		
		for (final Article article : articles) {
			article.getChangedSignal().remove(_articleChangeHandler);
		}
	}
	

	@Override
	public int getCount()
	{
		return _filteredArticles.size();
	}

	@Override
	public Object getItem(int position)
	{
		// On an empty list size() - 1 is -1, so every position is rejected.
		if (position < 0 || position > _filteredArticles.size() - 1)
		{
			throw new IllegalArgumentException("Requested item that doesn't exist!");
		}
		
		return _filteredArticles.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		if (position < 0 || position > _filteredArticles.size() - 1)
		{
			throw new IllegalArgumentException("Requested id for item that doesn't exist!");
		}
		
		// The id is the position in the filtered list, so ids shift whenever the list is rebuilt.
		return position;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent)
	{
		TocListItemView view;
		
		// Recycled rows are cast to TocListItemView, so the list must only hand back rows that
		// this adapter produced.
		if (convertView != null) {
			view = (TocListItemView)convertView;
		} else {
			view = (TocListItemView)_layoutInflater.inflate(R.layout.toc_tile, parent, false);
		}
		
		view.setArticle(_filteredArticles.get(position));
		
		return view;
	}
	

	private void updateFilteredArticles() {
		_filteredArticles.clear();
		
		Article[] articles = new Article[_articles.size()];
		_articles.toArray(articles);
		
		for (final Article article : articles) {
			
			// Every article gets the change handler, hidden or not, so a change to hideFromToc can
			// bring a hidden article back into the list.
			article.getChangedSignal().add(_articleChangeHandler);
			
			if (! article.hideFromToc()) {
				_filteredArticles.add(article);
			}
		}
		
        // Example: articles A, B, C with B hidden give A, C, which a right-binding folio shows as
        // C, A.
        if (_isRightBinding) {
        	Collections.reverse(_filteredArticles);
        }
	}
}
