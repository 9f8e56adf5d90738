/*
 * Screen that browses directories under external storage and opens a folio from one of them. The
 * text field holds the current path relative to the storage root. Each change to it, whether
 * typed, set by the BACK button or set by tapping a non-folio entry, runs setBaseDirectory, which
 * relists the subdirectories into _folioDirectories and refreshes the adapter. Directories holding
 * a Folio.xml file get a green background, and tapping one hands it to FolioOpenController instead
 * of navigating into it.
 */
package com.adobe.dpspub.engage.android.placeholder;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.adobe.dpspub.engage.android.MainApplication;
import com.adobe.dpspub.engage.android.analytics.TrackerService;
import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.adobe.dpspub.engage.android.library.FolioOpenController;
import com.adobe.dpspub.engage.android.utils.DpsActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

public class SdcardBrowserActivity
        extends DpsActivity
{
    /**
     * Path relative to the external storage root; static, so the last browsed location carries
     * over to later instances in the same process.
     */
    private static String _baseDirectory = "/";
    /**
     * Stays null until a listing succeeds; the adapter and the click handler treat null as an
     * empty list.
     */
    private List<File> _folioDirectories = null;
    /**
     * Lock held while the directory list is rebuilt.
     */
    private Object _dataHandle = new Object();
    private FolioListView _listView = null;
    private FolioListAdapter _adapter = null;
    private FolioListLayout _view = null;
    private EditText _edit = null;
    private Button _backButton = null;

    /**
     * Injection runs in the constructor, so the tracker and folio controller are set before
     * onCreate.
     */
    public SdcardBrowserActivity() {
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Inject
    TrackerService _trackerService;
    @Inject
    FolioOpenController _folioOpenController;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // The adapter must exist before setBaseDirectory, which calls notifyDataSetChanged on it.
        _adapter = new FolioListAdapter();
        setBaseDirectory(_baseDirectory);
        _listView = new FolioListView(this);
        ViewGroup.LayoutParams pp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        _listView.setLayoutParams(pp);
        // Building this layout creates _edit and sets its text before the listener is attached, so
        // that initial setText does not trigger a second listing.
        _view = new FolioListLayout(this);
        _listView.setAdapter(_adapter);
        _view.addView(_listView);
        setContentView(_view);
        // Must follow the layout's construction, which creates _edit; puts the cursor after the
        // last character.
        _edit.setSelection(_edit.getText().length());
    }

    /**
     * Vertical layout with the BACK button and path field in a row on top; onCreate adds the list
     * below them.
     */
    public class FolioListLayout
            extends  LinearLayout
    {
        public FolioListLayout(Context context)
        {
            super(context);
            init();
        }

        private void init()
        {
            this.setOrientation(VERTICAL);
            this.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.MATCH_PARENT));

            LinearLayout ll = new LinearLayout(getContext());
            ll.setOrientation(HORIZONTAL);
            ll.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));
            ll.setPadding(0, 20, 0, 20);


            _edit = new EditText(getContext());
            _edit.setBackgroundColor(0xffcccccc);
            _edit.setText(_baseDirectory);
            _edit.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            // Every text change reruns the listing, so typing a path lists each intermediate
            // prefix as it is typed.
            _edit.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3)
                {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i2, int i3)
                {

                }

                @Override
                public void afterTextChanged(Editable editable)
                {
                    if (editable != null)
                    {
                        setBaseDirectory(editable.toString());
                        // Keeps the cursor at the end after each change, including text set from
                        // code.
                        _edit.setSelection(_edit.getText().length());
                    }
                }
            });

            _backButton = new Button(getContext());
            _backButton.setText("BACK");
            _backButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            _backButton.setPadding(0, 20, 0, 20);
            _backButton.setOnClickListener(new View.OnClickListener()
            {
                // Moves the path up to the parent directory.
                @Override
                public void onClick(View v)
                {
                    // Drops the last segment: "/a/b" becomes "/a"; a trailing slash is skipped
                    // first, so "/a/b/" also becomes "/a"; a path whose only slash is at index 0,
                    // such as "/a", or that has no slash becomes "/". Setting the text fires the
                    // listener, which relists.
                    String newPath = null;
                    if (_baseDirectory != null)
                    {
                        int lastSlashIdx = _baseDirectory.lastIndexOf('/');
                        if (lastSlashIdx > 0)
                        {
                            if (lastSlashIdx < _baseDirectory.length() - 1)
                            {
                                newPath = _baseDirectory.substring(0, lastSlashIdx);
                            }
                            else
                            {
                                newPath = _baseDirectory.substring(0, lastSlashIdx);
                                int parentSlashIdx = newPath.lastIndexOf('/');
                                // With no earlier slash, as in "a/", the result falls back to "/".
                                newPath = parentSlashIdx >= 0 ? newPath.substring(0, parentSlashIdx) : "/";
                            }
                            _edit.setText(newPath);
                        }
                        else
                        {
                            _edit.setText("/");
                        }
                    }
                }
            });

            ll.addView(_backButton);
            ll.addView(_edit);
            this.addView(ll);
        }
    }

    /**
     * Runs on the UI thread from onCreate and the text listener; the new path is stored even if it
     * does not exist.
     */
    public void setBaseDirectory(String baseDir)
    {
        _baseDirectory = baseDir;
        buildDirectoryList();
        _adapter.notifyDataSetChanged();
    }

    private void buildDirectoryList()
    {
        synchronized (_dataHandle)
        {
            // java.io.File collapses the doubled slash this builds, so "/docs" resolves to the
            // docs directory under the storage root.
            File baseDirPath = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + _baseDirectory);

            // When the path is missing or not a directory, only an error is logged and the
            // previous list stays on screen.
            if (baseDirPath.exists())
            {
                if (baseDirPath.isDirectory())
                {
                    File[] baseSubDirectories =
                            baseDirPath.listFiles();

                    // listFiles returns null on an I/O error; the old list is kept in that case
                    // too.
                    if (baseSubDirectories != null)
                    {
                        _folioDirectories = new ArrayList<File>();

                        for (File curDir : baseSubDirectories)
                        {
                            if (curDir != null && curDir.isDirectory())
                            {
                                _folioDirectories.add(curDir);
                            }
                        }

                        // Sorted by File's natural path ordering, so the order is stable between
                        // rebuilds.
                        Collections.sort(_folioDirectories);
                    }
                }
                else
                {
                    DpsLog.e(DpsLogCategory.TEMPORARY, "Path is not a directory: %s", baseDirPath);
                }
            }
            else
            {
                DpsLog.e(DpsLogCategory.TEMPORARY, "Directory does not exist: %s", baseDirPath);
            }
        }
    }

    /**
     * Opens the directory as a folio if it contains a Folio.xml, otherwise browses into it.
     */
    public void onFileSelected(File file) {
        // Unlike the highlight in getView, this check ignores case and accepts any entry named
        // Folio.xml, not only a regular file.
        boolean isFolio = false;
        File[] content = file.listFiles();
        if (content != null) {
            for (File f : content) {
                if (f != null) {
                    if ("Folio.xml".compareToIgnoreCase(f.getName()) == 0) {
                        isFolio = true;
                    }
                }
            }
        }

        if (isFolio) {
            _folioOpenController.openFolio(file);
        }
        else {
            // Strips the storage root prefix so the field holds a relative path; setting it fires
            // the text listener, which lists the chosen directory.
            _edit.setText(file.getAbsolutePath().replace(
                    Environment.getExternalStorageDirectory().getAbsolutePath(), ""));
        }
    }

    /**
     * Reads _folioDirectories directly, so it shows whatever the last successful listing produced.
     */
    public class FolioListAdapter
        extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            return (_folioDirectories == null) ? 0 : _folioDirectories.size();
        }

        @Override
        public File getItem(int i)
        {
            return ((_folioDirectories == null) || (i < 0) || (i >= _folioDirectories.size())) ? null : _folioDirectories.get(i);
        }

        @Override
        public long getItemId(int i)
        {
            // Every row reports id 0; the click handler works from the position instead.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup)
        {
            // A new TextView is built on each call and the recycled view argument is not reused;
            // out-of-range positions return null.
            View result = null;

            if ((_folioDirectories != null) && (i >= 0) && (i < _folioDirectories.size()))
            {
                TextView listItemTextView = new TextView(viewGroup.getContext());
                listItemTextView.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT,
                        AbsListView.LayoutParams.WRAP_CONTENT));

                File directory = getItem(i);

                if (directory != null)
                {
                    listItemTextView.setText(directory.getName());

                    // The highlight requires a regular file named exactly Folio.xml.
                    File folioXml = new File(directory.getAbsoluteFile() + "/Folio.xml");

                    if (folioXml != null && folioXml.isFile())
                    {
                        // Highlight directories that contain a folio.
                        listItemTextView.setBackgroundColor(0xff00ff00);
                    }
                }

                listItemTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                listItemTextView.setPadding(0, 20, 0, 20);
                result = listItemTextView;
            }
            return result;
        }
    }

    public class FolioListView
            extends ListView
    {
        public FolioListView(Context context)
        {
            super(context);
            init();
        }

        private void init()
        {
            this.setOnItemClickListener(new OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    // Position is range-checked against the current list because a rebuild may
                    // have replaced it since the rows were drawn.
                    if ((_folioDirectories != null) && (position >= 0) && (position < _folioDirectories.size()))
                    {
                        onFileSelected(_folioDirectories.get(position));
                    }
                }
            });
        }
    }
}
