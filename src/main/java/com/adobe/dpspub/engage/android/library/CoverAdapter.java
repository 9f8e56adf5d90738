/*
 * Feeds a list view with rows of folio covers, packing _numColumns folios into each row. The folio
 * list comes from the LibraryViewModel: the constructor subscribes to its changed signal. Each
 * dispatch swaps in the model's displayable folios on the UI thread and refreshes the view.
 * Filtering only asks the model to recompute its displayable folios, and the new list reaches the
 * adapter through that signal rather than through the Filter results. CoverGridView sets the
 * column count and spacing.
 */
package com.adobe.dpspub.engage.android.library;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.adobe.dpspub.engage.android.library.model.LibraryViewModel;
import com.adobe.dpspub.engage.android.library.preview.FolioPreviewProvider;
import com.adobe.dpspub.engage.android.library.preview.PreviewLoadPriority;
import com.adobe.dpspub.engage.android.model.Folio;
import com.adobe.dpspub.engage.android.signal.Signal;

import java.util.List;

public class CoverAdapter extends BaseAdapter implements Filterable
{
	private List<Folio> _folioList = null;
	private final Activity _activity;
	private CoverFilter _coverFilter = null;
	/**
	 * setNumColumns rejects values below 1, so the division in getCount never uses zero.
	 */
	private int _numColumns = 1;
	private int _verticalSpacing;
	private int _horizontalSpacing;
	
	FolioPreviewProvider _previewProvider;
	private final PreviewLoadPriority.PreviewLoadPriorityGenerator _loadPriorityGenerator;
	private final Signal.Handler<Void> _changeHandler;
	private LibraryViewModel _libraryViewModel;
	
	public CoverAdapter(Activity activity, final LibraryViewModel libraryViewModel, FolioPreviewProvider previewProvider, List<Folio> availableCovers)
	{
		_previewProvider = previewProvider;
		_activity = activity;
		_folioList = availableCovers;
		_libraryViewModel = libraryViewModel; 

		// Create the necessary handlers to be notified when the list of folios change
		_changeHandler = new Signal.Handler<Void>() 
		{
			@Override
			public void onDispatch(Void value) 
			{
				setFolioList(libraryViewModel.getDisplayableFolios());
			}
		};
		
		libraryViewModel.getChangedSignal().add(_changeHandler);
		// One priority generator, tagged for covers in view, is shared by every row view this
		// adapter creates.
		_loadPriorityGenerator = new PreviewLoadPriority.PreviewLoadPriorityGenerator(PreviewLoadPriority.LoadReason.IN_VIEW);
	}

	public void setNumColumns(int numColumns)
	{
		// Only a real change triggers a refresh, so repeated measures at the same width cause no
		// extra redraw.
		if(numColumns > 0 && _numColumns != numColumns)
		{
			_numColumns = numColumns;
			// our data hasn't changed, but the number of displayed
			// items has.. (ugly figure out better practice)
			this.notifyDataSetChanged();
		}
	}

	public void setSpacing(int horizontalSpacing, int verticalSpacing)
	{
		_verticalSpacing = verticalSpacing;
		_horizontalSpacing = horizontalSpacing;
	}

	@Override
	public int getCount() 
	{
		// Counts rows, not folios: 7 folios in 3 columns gives ceil(7 / 3.0) = 3 rows, and the
		// last row holds one cover.
		return (int) ( _folioList == null ?  0 : Math.ceil( (double) _folioList.size() / _numColumns));
	}

	@Override
	public int getViewTypeCount() 
	{
		return 1;
	}

	@Override
	public Object getItem(int position) 
	{
		// Row 2 with 3 columns and 7 folios gives startIndex 6 and endIndex min(9, 7) = 7, a
		// one-element sublist.
		int startIndex = position * _numColumns;
		int endIndex = Math.min(startIndex + _numColumns, _folioList.size());
		return _folioList == null ? null : _folioList.subList(startIndex, endIndex);
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public View getView(int row, View convertView, ViewGroup parent) 
	{
		CoverGroup rowView = null;

		// A recycled row is reused only if it was built with the current column count; otherwise a
		// new row is created.
		if(convertView instanceof CoverGroup)
		{
			if(((CoverGroup)convertView).getNumColumns() == _numColumns)
			{
				rowView = (CoverGroup) convertView;
			}
		}
		
		if(rowView == null)
		{
			rowView = new CoverGroup(_activity, _numColumns, _horizontalSpacing, _verticalSpacing,  _loadPriorityGenerator, _previewProvider);
		}
		
		// Slots past the end of the list are cleared, so a reused row keeps no covers from its
		// previous position.
		for(int i = 0; i < _numColumns; i++)
		{
			int currentId = row * _numColumns + i;
			CoverView cover = rowView.getCoverView(i);
			if(currentId < _folioList.size())
			{
				// Set Folio object  in CoverView
				cover.setFolio(_folioList == null ? null : (Folio)_folioList.get(currentId));
			}
			else
			{
				// Empty out remaining covers
				cover.setFolio(null);
			}
		}

		return rowView;
	}

	/*
	 * Sets the Folio list
	 * @param folioList
	 */
	private void setFolioList(final List<Folio> folioList)
	{
		// The list swap and notifyDataSetChanged both run on the UI thread, whatever thread
		// dispatched the signal.
		_activity.runOnUiThread(new Runnable()
		{
			public void run() 
			{
				// A null list, or one element-equal to the current list, is ignored, so an
				// unchanged dispatch causes no redraw.
				if(folioList != null && !folioList.equals(_folioList))
				{
					_folioList = folioList;
					notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	public Filter getFilter() 
	{
		if(_coverFilter == null)
		{
			_coverFilter = new CoverFilter();
		}
		return _coverFilter;
	}

	/*
	 * CoverFilter class inner class to filter folios for CoverAdapter object 
	 */
	private class CoverFilter extends Filter 
	{
		@Override
		protected FilterResults performFiltering(CharSequence constraint) 
		{
			// Filter out and sort Folios
			_libraryViewModel.updateDisplayableFolios();
			
			// Do not return anything here, modifies _folioList asynchronously on 'list-changed'
			return null;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) 
		{
		}
	}
}
