/*
 * A checkable row that shows one article's thumbnail, kicker and headline. setArticle moves the
 * change-signal subscription from the previous article to the new one and fills the child views at
 * once. Later changes post an UpdateRunnable, which refills the views on the UI thread if the view
 * still exists. The checked state, set by the list in single-choice mode, is kept in _isChecked
 * and shown as a background color.
 */
package com.adobe.dpspub.engage.android.folioview.toc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.adobe.dpspub.engage.android.MainApplication;
import com.adobe.dpspub.engage.android.R;
import com.adobe.dpspub.engage.android.image.BitmapFactory;
import com.adobe.dpspub.engage.android.image.RefCountedBitmap;
import com.adobe.dpspub.engage.android.model.Article;
import com.adobe.dpspub.engage.android.model.PropertyChange;
import com.adobe.dpspub.engage.android.signal.Signal;

import java.lang.ref.WeakReference;
import java.util.List;

import javax.inject.Inject;

public class TocListItemView extends LinearLayout implements Checkable
{
	/**
	 * Read from the application resources when the class is first loaded, so the application
	 * object must exist by then.
	 */
	private static final int CHECKED_ITEM_COLOR =
			MainApplication.getApplication().getResources().getColor(R.color.ITEM_CHECKED_BACKGROUND_COLOR);
	
	@Inject
	BitmapFactory _bitmapFactory;
	
	private Article _article = null;
	private boolean _isChecked = false;

	// Kept as a field so the same handler instance can be removed from the signal later.
	private final Signal.Handler<List<PropertyChange<Article>>> _propertyChangedHandler =
		new Signal.Handler<List<PropertyChange<Article>>>()
		{
			@Override
			public void onDispatch(List<PropertyChange<Article>> changes)
			{
				// Posting moves the refresh onto the UI thread, whichever thread dispatched the
				// signal.
				TocListItemView.this.post(new UpdateRunnable(TocListItemView.this));
			}
		};
	
	/**
	 * Injection happens in the constructor so that _bitmapFactory is set before setArticle can
	 * decode a thumbnail.
	 */
	public TocListItemView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		((MainApplication)context.getApplicationContext()).getApplicationGraph().inject(this);
	}
	
	
	public void setArticle(final Article article) {
		if (article == null) {
			throw new IllegalArgumentException("Expected non-null article!");
		}
		
		// Without this removal, the previous article's changes would keep refreshing a row that
		// now shows another article.
		if (_article != null) {
			_article.getChangedSignal().remove(_propertyChangedHandler);
		}
		
		_article = article;
		_article.getChangedSignal().add(_propertyChangedHandler);
		
		syncWithArticle();
	}

	
	public Article getArticle() {
		return _article;
	}


	private void syncWithArticle()
	{
		// These defaults clear the row: with no article, the image is set to null and both texts
		// to empty.
		String kicker = "";
		String headline = "";
		Bitmap bitmap = null;
		
		if (_article != null) {
			Uri thumbnailPath = _article.getTocThumbnail();
			
			if (thumbnailPath != null) {
				// Decodes from the URI's path only; a null result leaves the image cleared.
				RefCountedBitmap refCountedBitmap = _bitmapFactory.decodeFile(thumbnailPath.getPath());
				if (refCountedBitmap != null) {
					bitmap = refCountedBitmap.getBitmap();
				}
			}
			
			kicker = _article.getKicker();
			headline = _article.getTitle();
		}
		
		// These child ids must exist in the inflated row layout, or the casts and calls below
		// fail.
		ImageView image = (ImageView)findViewById(R.id.toc_tile_image);
		image.setImageBitmap(bitmap);
		
		TextView kickerView = (TextView)findViewById(R.id.toc_tile_kicker);
		kickerView.setText(kicker);
		kickerView.setContentDescription(kicker);

		TextView headlineView = (TextView)findViewById(R.id.toc_tile_headline);
		headlineView.setText(headline);
		headlineView.setContentDescription(headline);
	}
	

	@Override public void setChecked(boolean checked)
	{
		// toggle flips the stored flag through this method, so an unchecked row becomes true and
		// gets the checked color.
		setBackgroundColor(checked ? CHECKED_ITEM_COLOR : Color.TRANSPARENT);
		_isChecked = checked;
	}

	
	@Override public boolean isChecked()
	{
		return _isChecked;
	}

	
	@Override public void toggle()
	{
		setChecked(! _isChecked);
	}

	
	// Holds the view only weakly so a pending post doesn't keep it alive.
    static class UpdateRunnable implements Runnable {

        final WeakReference<TocListItemView> _view;

        public UpdateRunnable(TocListItemView view) {
        	_view = new WeakReference<TocListItemView>(view);
        }

        @Override
        public void run()
        {
        	TocListItemView view = _view.get();
        	
        	if (view != null) {
        		view.syncWithArticle();
        	}
        }
    }
}
