/*
 * Shows the library's folio covers as a list whose rows come from a CoverAdapter. The column count
 * is chosen from the measured width in dp and the device orientation. Each constructor injects
 * dependencies from the application graph and reads spacing from the CoverGridView styleable. It
 * then adds an optional entitlement banner and a top spacer as header views, and subscribes to the
 * library model. When the model reports an isSignedIn change, the banner's visibility is
 * recomputed and applied on the UI thread.
 */
package com.adobe.dpspub.engage.android.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.adobe.dpspub.engage.android.MainApplication;
import com.adobe.dpspub.engage.android.R;
import com.adobe.dpspub.engage.android.configuration.SettingsService;
import com.adobe.dpspub.engage.android.library.model.LibraryModel;
import com.adobe.dpspub.engage.android.model.Orientation;
import com.adobe.dpspub.engage.android.model.PropertyChange;
import com.adobe.dpspub.engage.android.signal.Signal;
import com.adobe.dpspub.engage.android.utils.AssetUtils;
import com.adobe.dpspub.engage.android.utils.DeviceUtils;

import java.util.List;

import javax.inject.Inject;

public class CoverGridView extends ListView {

	@Inject DeviceUtils _deviceUtils;
	@Inject SettingsService _settingsService;
	@Inject LibraryModel _libraryModel;
	@Inject AssetUtils _assetUtils;
	private EntitlementBannerView _entitlementBanner;

	private CoverAdapter _adapter;

	private int _verticalSpacing = 0;
	private int _horizontalSpacing = 0;
	private float _dpiMultiplier;
	private Boolean _bannerAutoHide;
	private boolean _bannerAvailable = false;

	
	private AttributeSet _attrs;
	private Context _context;

	public CoverGridView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		MainApplication app = (MainApplication) context.getApplicationContext();
		// Injection must come before processAttributes, which reads _settingsService and
		// _assetUtils.
		app.getApplicationGraph().inject(this);

		_context = context;
		_attrs = attrs;
		processAttributes();
		
		// Pixels per dp from horizontal density: an xdpi of 320 over the default 160 gives 2, so a
		// 1080 px width measures as 540 dp.
		_dpiMultiplier = getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT;

		// Field initializers run before the rest of the constructor body, so _changeHandler is
		// already non-null here.
		_libraryModel.getChangedSignal().add(_changeHandler);
	}

	public CoverGridView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		MainApplication app = (MainApplication) context.getApplicationContext();
		app.getApplicationGraph().inject(this);
		
		_context = context;
		_attrs = attrs;
		processAttributes();
		
		_dpiMultiplier = getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT;

		_libraryModel.getChangedSignal().add(_changeHandler);
		
	}
	
	private void processAttributes()
	{
		// Kept as a Boolean object; canShowEntitlementBanner treats null the same as false.
		_bannerAutoHide = _settingsService.getBoolean("AutoHideEntitlementBanner");
		_bannerAvailable = _assetUtils.evaluateBannerAvailability();
		
		TypedArray a = _context.obtainStyledAttributes( _attrs, R.styleable.CoverGridView);

		// Indices 0 and 1 are the first two entries of the CoverGridView styleable array, and both
		// default to 0 px.
		_horizontalSpacing = a.getDimensionPixelOffset(0, 0);
		_verticalSpacing =  a.getDimensionPixelOffset(1, 0);
		// Headers are added only after the spacing is read, because the top spacer uses
		// _verticalSpacing as its height.
		addHeaders();

		a.recycle();
	}


	// convenience method to cast to a CoverAdapter
	@Override
	public void setAdapter(ListAdapter adapter)
	{
		// Any adapter that is not a CoverAdapter is ignored, and the previous adapter stays in
		// place.
		if(adapter instanceof CoverAdapter)
		{
			((CoverAdapter) adapter).setSpacing(_horizontalSpacing, _verticalSpacing);
			super.setAdapter(adapter);

			_adapter = (CoverAdapter) adapter;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The column thresholds below use this dp width. Nothing is changed until an adapter has
		// been set.
		float widthInDp = ((float)getMeasuredWidth()) / _dpiMultiplier;

		if(_adapter != null)
		{
			// For example, 540 dp in portrait gives 3 columns, while 540 dp in landscape gives 4.
			if(_deviceUtils.getCurrentOrientation() == Orientation.PORTRAIT)
			{
				// Portrait thresholds
				// 1 x width < 300dp
				// 2 x 300dp - 511dp
				// 3 x 512dp - 1023dp 
				// 4 x 1024dp 
	
				if(widthInDp < 300.0f)
				{
					_adapter.setNumColumns(1);
				}
				else if (widthInDp < 512.0f)
				{
					_adapter.setNumColumns(2);
				}
				else if(widthInDp < 1024.0f)
				{
					_adapter.setNumColumns(3);
				}
				else
				{
					_adapter.setNumColumns(4);
				}
			}
			else
			{
				// Landscape thresholds
				// 2 x width < 400dp
				// 3 x 400dp - 499dp
				// 4 x 500dp - 699dp
				// 5 x 700dp - 1023dp 
				// 6 x 1024dp 
	
				if(widthInDp < 400.0f)
				{
					_adapter.setNumColumns(2);
				}
				else if(widthInDp < 500.0f)
				{
					_adapter.setNumColumns(3);
				}
				else if(widthInDp < 700.0f)
				{
					_adapter.setNumColumns(4);
				}
				else if(widthInDp < 1024.0f)
				{
					_adapter.setNumColumns(5);
				}
				else
				{
					_adapter.setNumColumns(6);
				}
			}
		}
	}
	
	// Adds a header to force top spacing on the GridView
	private void addHeaders()
	{
		addEntitlementBanner();
		
        // Top header
		View headerView = new View(getContext());
        // An empty full-width row whose height equals the vertical spacing pushes the first cover
        // row down.
        headerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, _verticalSpacing));
        addHeaderView(headerView);
	}

	private void addEntitlementBanner()
	{
		if (entitlementBannerConfigured())
		{
			  // Header
			  LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			  // The inflated banner starts GONE and is made visible only if it can be shown right
			  // now.
			  View convertView = inflater.inflate(R.layout.entitlement_banner, null);
			  _entitlementBanner = (EntitlementBannerView)convertView.findViewById(R.id.entitlement_banner);
			  _entitlementBanner.setVisibility(View.GONE);
			  addHeaderView(convertView);
			  if(canShowEntitlementBanner())
			  {
				  _entitlementBanner.setVisibility(View.VISIBLE);
			  }
		}
	}
	
	private boolean canShowEntitlementBanner()
	{
		// The banner hides only when the user is signed in and auto-hide is true; when signed out
		// it shows whatever the setting says.
		return entitlementBannerConfigured() && !(_libraryModel.isSignedIn() && _bannerAutoHide != null && _bannerAutoHide);
	}
	
	private boolean entitlementBannerConfigured()
	{
		return _bannerAvailable && !_settingsService.isAdobeContentViewer();
	}
	
	private boolean isShowingEntitlementBanner()
	{
		// _entitlementBanner is set only when the banner is configured, and the short-circuit
		// keeps it from being read otherwise.
		return entitlementBannerConfigured() && (_entitlementBanner.getVisibility() != GONE);
	}
	
	private final Signal.Handler<List<PropertyChange<LibraryModel>>> _changeHandler = new Signal.Handler<List<PropertyChange<LibraryModel>>>()
	{
		@Override
		public void onDispatch(List<PropertyChange<LibraryModel>> changes)
		{
			for(final PropertyChange<LibraryModel> change : changes)
			{
				// Only isSignedIn changes matter; other property changes in the same batch are
				// skipped.
				if(change.getPropertyName().equals("isSignedIn"))
				{
					// When the banner is not configured, both sides are false, so nothing is
					// posted and the missing banner is never touched.
					if(canShowEntitlementBanner() != isShowingEntitlementBanner())
					{
						// post runs the change on the view's UI thread. canShowEntitlementBanner
						// is evaluated again when the runnable runs, so the latest state is
						// applied.
						CoverGridView.this.post(new Runnable() {
							@Override
							public void run() {
								_entitlementBanner.setVisibility(canShowEntitlementBanner() ? VISIBLE : GONE);
							}
						});
					}
				}
			}
		}
	};
}
