/*
 * An Android activity that lets the user browse and edit the properties of a config file through
 * FacelyticsConfigEditor, building its whole UI in code. onCreate reads the intent extras (start
 * file, config directory, filename filters, colours) into fields, then builds a scrolling panel.
 * If a start file was named, it is loaded and one row per property is rendered; otherwise a modal
 * file picker is shown, and picking a file loads it and renders the rows into the same panel.
 * Tapping a row toggles a boolean or opens a typed input prompt, and the row is re-rendered after
 * each change. A save button writes the editor back to the loaded path and name after
 * confirmation.
 */
package com.galtefen.facelytics.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galtefen.facelytics.common.FacelyticsConfigEditor.CfgBoolean;
import com.galtefen.facelytics.common.FacelyticsConfigEditor.CfgDouble;
import com.galtefen.facelytics.common.FacelyticsConfigEditor.CfgFloat;
import com.galtefen.facelytics.common.FacelyticsConfigEditor.CfgInteger;
import com.galtefen.facelytics.common.FacelyticsConfigEditor.CfgLong;
import com.galtefen.facelytics.common.FacelyticsConfigEditor.CfgString;
import com.galtefen.facelytics.common.FacelyticsConfigEditor.CfgValue;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;

public class FacelyticsConfigActivity extends Activity {
    /**
     * Log tag for the debug output of readBundle.
     */
    public static final String TAG = "WCfg";

    /**
     *	Extra: The initially opened file.
     */
    public static final String EXTRA_SELECTED_FILE = "_p_selected_file";

    /**
     *	Extra: The path of the directory containing the config files.
     */
    public static final String EXTRA_CONFIGS_PATH = "_p_configs_path";

    /**
     *	Extra: The separator for the filter contains/not contains lists.
     */
    public static final String EXTRA_FILE_FILTER_SEPARATOR = "_p_ff_separator";

    /**
     *	Extra: List of strings separated by the custom separator that must be contained in the config filename.
     */
    public static final String EXTRA_FILE_FILTER_CONTAINS = "_p_ff_contains";

    /**
     *	Extra: List of strings separated by the custom separator that must NOT be contained in the config filename.
     */
    public static final String EXTRA_FILE_FILTER_NOT_CONTAINS = "_p_ff_notcontains";

    /**
     *	Extra: Background color of the even cells of the list of config properties.
     * 	The parameter is a color string that is parsed with Color.parseColor.
     */
    public static final String EXTRA_COLOR_CELL_A = "_p_color_ca";

    /**
     *	Extra: Background color of the odd cells of the list of config properties.
     * 	The parameter is a color string that is parsed with Color.parseColor.
     */
    public static final String EXTRA_COLOR_CELL_B = "_p_color_cb";

    /**
     *	Extra: Highlight color, used for the modified properties.
     * 	The parameter is a color string that is parsed with Color.parseColor.
     */
    public static final String EXTRA_COLOR_HIGHLIGHT = "_p_color_hl";

    /**
     *	The editor
     */
    private FacelyticsConfigEditor mEditor;

    /**
     * File to open straight away; null means the file picker is shown first.
     */
    private String __SELECTED_FILE__ = null;
    /**
     * Directory passed to the file listing and to the editor's load; filled by readBundle, with a
     * default when the extra is absent.
     */
    private String __CFG_PATH__ = null;
    /**
     * Delimiter for the two filter extras; it is passed through Pattern.quote, so characters such
     * as "." or "|" split literally, not as regex.
     */
    private String __FF_SEPARATOR__ = null;
    /**
     * Name fragments a file must contain, filled by readBundle; the list is cleared first, so a
     * repeated read does not pile up entries.
     */
    private List<String> __FF_CONTAINS__ = new ArrayList<String>();
    private List<String> __FF_NOT_CONTAINS__ = new ArrayList<String>();
    /**
     * Fixed text colour for property names; unlike the cell and highlight colours it cannot be set
     * by an extra.
     */
    private int __COLOR_PROP = Color.parseColor("#444444");
    /**
     * Parsed colour ints, set by readBundle before createView or any dialog reads them.
     */
    private int __COLOR_CELL_A, __COLOR_CELL_B, __COLOR_HIGHLIGHT;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // readBundle must run first, because createView and the picker read every field it sets.
        this.readBundle();
        this.createView();
    }
    
    private void readBundle() {
    	Bundle currentBundle = getIntent().getExtras();
    	// getExtras returns null when the intent carries no extras; an empty Bundle makes every
    	// getString below return null, so all defaults apply.
    	if (currentBundle == null) {
    		currentBundle = new Bundle();
    	}
    	this.__SELECTED_FILE__ = currentBundle.getString(EXTRA_SELECTED_FILE);
    	Log.d(TAG, "Cfg selectedFile: " + __SELECTED_FILE__);

    	this.__CFG_PATH__ = currentBundle.getString(EXTRA_CONFIGS_PATH);
        if (this.__CFG_PATH__ == null) {
            // Default example: a files dir of /data/data/app/files gives
            // /data/data/app/files/galtefen.
            this.__CFG_PATH__ = this.getFilesDir().getAbsolutePath() + File.separator + "galtefen";
        }
    	Log.d(TAG, "Cfg path: " + __CFG_PATH__);

        this.__FF_SEPARATOR__ = currentBundle.getString(EXTRA_FILE_FILTER_SEPARATOR);
        if (this.__FF_SEPARATOR__ == null) {
            this.__FF_SEPARATOR__ = ";";
        }
    	Log.d(TAG, "Separator: " + __FF_SEPARATOR__);

        this.__FF_CONTAINS__.clear();
        {
        	String temp = currentBundle.getString(EXTRA_FILE_FILTER_CONTAINS);
        	if (temp != null) {
            	// Example: "prod;cfg" with separator ";" gives ["prod", "cfg"], both added as
            	// required fragments.
            	String[] splited = temp.split(Pattern.quote(this.__FF_SEPARATOR__));
            	if (splited != null && splited.length > 0) {
            		this.__FF_CONTAINS__.addAll(Arrays.asList(splited));
            		splited = null;
            	}
        	}
        }
        for (String str: this.__FF_CONTAINS__) {
        	Log.d(TAG, "Contains: " + str);
        }

        this.__FF_NOT_CONTAINS__.clear();
        {
        	String temp = currentBundle.getString(EXTRA_FILE_FILTER_NOT_CONTAINS);
        	if (temp != null) {
            	// Same splitting as for the contains list, e.g. "test|old" with separator "|"
            	// excludes names holding "test" or "old".
            	String[] splited = temp.split(Pattern.quote(this.__FF_SEPARATOR__));
            	if (splited != null && splited.length > 0) {
            		this.__FF_NOT_CONTAINS__.addAll(Arrays.asList(splited));
            		splited = null;
            	}
        	}
        }
        for (String str: this.__FF_NOT_CONTAINS__) {
        	Log.d(TAG, "NotContains: " + str);
        }
        
        {
        	String cca = currentBundle.getString(EXTRA_COLOR_CELL_A);
        	if (cca == null) { cca = "#f0f0f0"; }
        	// Color.parseColor throws IllegalArgumentException for a string it cannot parse;
        	// nothing here catches it, so a malformed colour extra ends onCreate with that
        	// exception.
        	this.__COLOR_CELL_A = Color.parseColor(cca);
        }
        {
        	String ccb = currentBundle.getString(EXTRA_COLOR_CELL_B);
        	if (ccb == null) { ccb = "#e6e6e6"; }
        	this.__COLOR_CELL_B = Color.parseColor(ccb);
        }
        {
        	String chl = currentBundle.getString(EXTRA_COLOR_HIGHLIGHT);
        	if (chl == null) {
        		chl = "#000000";
        	}
        	this.__COLOR_HIGHLIGHT = Color.parseColor(chl);
        }
    }

    private void createView() {
        // Root column: the scroll view takes the free height and the save bar, appended later by
        // createEditor, sits below it.
        LinearLayout v_parentView = new LinearLayout(this);
        v_parentView.setBackgroundColor(this.getResources().getColor(android.R.color.white));
        v_parentView.setOrientation(LinearLayout.VERTICAL);

        // Scrollview
        ScrollView v_scrollView = new ScrollView(this);
        LinearLayout v_panelView = new LinearLayout(this);
        {
            v_panelView.setOrientation(LinearLayout.VERTICAL);
            LayoutParams p_panelView = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            v_scrollView.addView(v_panelView, p_panelView);
            // Height 0 with weight 1 makes the scroll view fill whatever height the other children
            // leave.
            LayoutParams p_scrollView = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
            p_scrollView.weight = 1.0f;
            v_parentView.addView(v_scrollView, p_scrollView);
        }

        // Create view
        if (this.__SELECTED_FILE__ != null) {
            // When loading fails, loadEditor has already shown an error dialog and the panel stays
            // empty.
            if (this.loadEditor(this.__SELECTED_FILE__)) {
                this.createEditor(v_parentView, v_panelView);
            }
        } else {
            // Without a start file the picker is shown; its row clicks later fill this same panel
            // through createEditor.
            this.showInput(v_parentView, v_panelView);
        }

        LayoutParams p_mainView = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Views added after this point, such as rows from a picker selection, still appear because
        // the panel is already part of the content tree.
        this.setContentView(v_parentView, p_mainView);
    }
    
    private void showInput(LinearLayout _parent, LinearLayout _view) {
    	// Passes the layout containers and no callback, since a row click inside this activity
    	// takes the loadEditor and createEditor branch.
    	FacelyticsConfigActivity.this.showInput(FacelyticsConfigActivity.this, this.__CFG_PATH__, this.__FF_CONTAINS__, this.__FF_NOT_CONTAINS__, this.__COLOR_HIGHLIGHT, _parent, _view, null);
    }

    /**
     * Shows a modal dialog prompting the user to select a config file.
     * <pre><code>
     * showEditor(this, "/var/sdcard0/cfg", _cfgContains, _cfgNotContains, Color.RED, new OnFileSelected() {
     *    public void onSelected(String _file) {
     *       // Do something with _file
     *    };
     * });
     * </code></pre>
     * @param _act The activity (dialogs are owned by it)
     * @param _cfgPath The path that contains the configuration files
     * @param _cfgContains A list of strings that must be contained in the config filename
     * @param _cfgNotContains A list of strings that must not be contained in the config filename
     * @param _colorHighlight The color of the dialog title
     * @param _onSelected Called with the name of the selected file
     */
	public static void showEditor(Activity _act, String _cfgPath, List<String> _cfgContains, List<String> _cfgNotContains, Integer _colorHighlight, OnFileSelected _onSelected) {
    	// No layout containers are passed; when _act is not this activity, the chosen name is
    	// delivered only through _onSelected.
    	showInput(_act, _cfgPath, _cfgContains, _cfgNotContains, _colorHighlight, null, null, _onSelected);
    }
	
    private static void showInput(final Activity _act, String _cfgPath, final List<String> _cfgContains, final List<String> _cfgNotContains, Integer _colorHighlight, final LinearLayout _parent, final LinearLayout _view, final OnFileSelected _onSelected) {
        // The filter is case-insensitive and trims each entry; null entries are skipped. Example:
        // "Main_Prod.json" with contains ["prod"] and notContains ["test"] is accepted, while
        // "prod_test.json" is rejected.
        final String[] files = FacelyticsConfigEditor.getAllFiles(_cfgPath, new FilenameFilter() {
            @Override
            @SuppressLint("DefaultLocale")
            public boolean accept(File _dir, String _name) {
                String toTest = _name.toLowerCase();
                boolean containsAll = true;
                for (String c: _cfgContains) {
                    if (c == null) {
                        continue;
                    }
                    if (!toTest.contains(c.trim().toLowerCase())) {
                        containsAll = false;
                    }
                }
                boolean containsNone = true;
                for (String n: _cfgNotContains) {
                    if (n == null) {
                        continue;
                    }
                    if (toTest.contains(n.trim().toLowerCase())) {
                        containsNone = false;
                    }
                }
                return containsAll && containsNone;
            }
        });

        // Sizes are given in sp and converted to pixels with the screen metrics, so text and
        // margins scale with the user's font setting.
        final int __margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8f, _act.getResources().getDisplayMetrics());
        final float __textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10f, _act.getResources().getDisplayMetrics());
        float __textSize_title = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12f, _act.getResources().getDisplayMetrics());
        
        // 2. Chain together various setter methods to set the dialog characteristics
        final DialogContainer __dc = new DialogContainer();
        AlertDialog.Builder builder = new AlertDialog.Builder(_act);
        {
            LinearLayout ll = new LinearLayout(_act);
            ll.setOrientation(LinearLayout.VERTICAL);
            {
                TextView tvTitle = new TextView(_act);
                tvTitle.setText(Html.fromHtml("<b>Select a config file..</b>"));
                tvTitle.setTextSize(__textSize_title);
                tvTitle.setTextColor(_colorHighlight);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.leftMargin = __margin;
                ll.addView(tvTitle, lp);
            }
            {
                ListView lv = new ListView(_act);
                lv.setAdapter(new BaseAdapter() {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        // A fresh row is built on every call and convertView is not reused; the
                        // whole row, not only its text, takes the click.
                        final String fileName = this.getItem(position).toString();
                        LinearLayout ll = new LinearLayout(_act);
                        ll.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Hosted by this activity, the file is loaded and its rows are
                                // rendered in place; any other host only receives the file name
                                // through the callback.
                                if (_act instanceof FacelyticsConfigActivity) {
                                    if (((FacelyticsConfigActivity)_act).loadEditor(fileName)) {
                                        ((FacelyticsConfigActivity)_act).createEditor(_parent, _view);
                                    }
                                } else if (_onSelected != null) {
                                    _onSelected.onSelected(fileName);
                                }
                                // The dialog is dismissed whether or not loading succeeded, so a
                                // failed load leaves the error dialog over an empty panel.
                                if (__dc.dialog != null) {
                                    __dc.dialog.dismiss();
                                }
                            }
                        });
                        {
                            TextView tv = new TextView(_act);
                            tv.setText(fileName);
                            tv.setTextSize(__textSize);
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            lp.leftMargin = __margin;
                            lp.rightMargin = __margin;
                            lp.topMargin = __margin;
                            lp.bottomMargin = __margin;
                            ll.addView(tv, lp);
                        }
                        return ll;
                    }

                    @Override
                    public long getItemId(int position) {
                        return position;
                    }

                    @Override
                    public Object getItem(int position) {
                        return files[position];
                    }

                    @Override
                    public int getCount() {
                        return files.length;
                    }
                });
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                ll.addView(lv, lp);
            }
            builder.setView(ll);
        }
        // Add the buttons
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
                if (_act instanceof FacelyticsConfigActivity) {
                	_act.finish();
                }
            }
        });
        // Back and outside touches cannot dismiss the picker, so it closes only through Cancel or
        // a row click.
        builder.setCancelable(false);
        
        // 3. Get the AlertDialog from create()
        AlertDialog dialog = builder.create();
        // Stored before show() so that no row click can find the holder empty.
        __dc.dialog = dialog;
        dialog.show();
    }

    /**
     * Requires mEditor to have been loaded; it appends one row per property to _view and then a
     * save bar to _parent, so calling it again appends a second set.
     */
    final void createEditor(LinearLayout _parent, LinearLayout _view) {
        int __margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10f, this.getResources().getDisplayMetrics());
        float __textSize_prop = 8f, __textSize_value = 8f;
        __textSize_prop = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8f, this.getResources().getDisplayMetrics());
        __textSize_value = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8f, this.getResources().getDisplayMetrics());

        int counter = 0;
        for (CfgValue<?> value: this.mEditor.getProperties()) {
            // Rows alternate colours by position: the first property (counter 0) gets cell colour
            // A, the second gets B, the third A again.
            int currentBG = (counter % 2 == 0 ? this.__COLOR_CELL_A : this.__COLOR_CELL_B);
            LinearLayout v_cellView = new LinearLayout(this);
            {
                v_cellView.setOrientation(LinearLayout.HORIZONTAL); // HORIZONTAL
                v_cellView.setBackgroundColor(currentBG);
                {
                    TextView tvProp = new TextView(this);
                    tvProp.setText(value.getPropName());
                    tvProp.setTextSize(__textSize_prop);
                    tvProp.setTextColor(__COLOR_PROP);
                    LinearLayout llProp = new LinearLayout(this);
                    {
                        // Width 0 with weights 0.6 and 0.4 splits each row into 60% name and 40%
                        // value, whatever the text lengths.
                        LayoutParams lpProp = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                        lpProp.leftMargin = __margin;
                        lpProp.bottomMargin = __margin;
                        lpProp.topMargin = __margin;
                        lpProp.weight = 0.6f;
                        llProp.setLayoutParams(lpProp);
                        llProp.addView(tvProp);
                        v_cellView.addView(llProp);
                    }
                }
                {
                    // bindValueView fills the value text and attaches the edit handler to the
                    // whole row, so tapping anywhere in it edits the value.
                    TextView tvValue = this.bindValueView(v_cellView, new TextView(this), value);
                    tvValue.setTextSize(__textSize_value);
                    LinearLayout llValue = new LinearLayout(this);
                    {
                        LayoutParams lpValue = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                        lpValue.weight = 0.4f;
                        lpValue.rightMargin = __margin;
                        lpValue.bottomMargin = __margin;
                        lpValue.topMargin = __margin;
                        llValue.setLayoutParams(lpValue);
                        llValue.addView(tvValue);
                        v_cellView.addView(llValue);
                    }
                }
            }
            LayoutParams p_cellView = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            _view.addView(v_cellView, p_cellView);
            counter++;
        }

        // Add save button
        {
            Button btSave = new Button(this);
            // The label names the file that the save will overwrite, the one last loaded.
            btSave.setText(Html.fromHtml("<b>Save As \"" + this.mEditor.getLastFilename() + "\"</b>"));
            btSave.setTextColor(this.__COLOR_HIGHLIGHT);
            // A background resource of 0 removes the default button background, leaving only the
            // coloured text.
            btSave.setBackgroundResource(0);
            btSave.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(FacelyticsConfigActivity.this);
                    builder.setMessage("Are you sure you want to save?").setTitle("Confirm");
                    builder.setNegativeButton("No", null);
                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // Writes to the same directory and name it was loaded from; the
                                // activity finishes only after a successful write, while an
                                // IOException shows its message and keeps the edits on screen.
                                mEditor.write(mEditor.getLastConfigPath(), mEditor.getLastFilename());
                                FacelyticsConfigActivity.this.finish();
                            } catch (IOException e) {
                                FacelyticsConfigActivity.this.error(e.getLocalizedMessage());
                            }
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            });
            LinearLayout llSave = new LinearLayout(this);
            LayoutParams lpSave = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lpSave.gravity = Gravity.CENTER;
            llSave.setLayoutParams(lpSave);
            llSave.addView(btSave, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Added to the root column after the scroll view, so it stays fixed below the property
            // list.
            _parent.addView(llSave, lpSave);
        }
    }

    /**
     * Renders one value and installs its edit handler; every successful modify calls it again on
     * the same views, which refreshes the text and highlight and replaces the row listener.
     */
    private TextView bindValueView(final View _parent, final TextView _tv, final CfgValue<?> _value) {
        try {
            // The value is HTML-escaped before wrapping it in bold tags, so a value such as "a<b"
            // shows literally instead of being read as markup.
            String valueStr = TextUtils.htmlEncode(_value.getValue() + "");
            // Modified values are shown bold in the highlight colour, marking what a save would
            // change.
            if (_value.isModified()) {
                valueStr = "<b>" + valueStr + "</b>";
            }
            _tv.setText(Html.fromHtml(valueStr));
            if (_value.isModified()) {
                _tv.setTextColor(__COLOR_HIGHLIGHT);
            }
            _tv.setEnabled(true);
            _parent.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Edits are chosen by the value's runtime type; a type not listed here gets a
                    // listener that does nothing.
                    if (_value instanceof CfgBoolean) {
                        final CfgBoolean temp = (CfgBoolean) _value;
                        try {
                            // Booleans are toggled at once with no prompt, e.g. true becomes false
                            // on one tap.
                            temp.modify(!temp.getValue());
                            FacelyticsConfigActivity.this.bindValueView(_parent, _tv, _value);
                        } catch (JSONException e) {
                            FacelyticsConfigActivity.this.error(e.getLocalizedMessage());
                        }
                    } else if (_value instanceof CfgDouble) {
                        final CfgDouble temp = (CfgDouble) _value;
                        FacelyticsConfigActivity.this.prompt(temp, true, new OnSuperClick() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // Text that does not parse, such as "abc", throws
                                    // NumberFormatException; the error dialog is shown and the
                                    // value stays unchanged.
                                    temp.modify(Double.parseDouble(editText.getText().toString()));
                                    FacelyticsConfigActivity.this.bindValueView(_parent, _tv, _value);
                                } catch (JSONException | NumberFormatException e) {
                                    FacelyticsConfigActivity.this.error(e.getLocalizedMessage());
                                }
                            }
                        });
                    } else if (_value instanceof CfgLong) {
                        final CfgLong temp = (CfgLong) _value;
                        FacelyticsConfigActivity.this.prompt(temp, true, new OnSuperClick() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    temp.modify(Long.parseLong(editText.getText().toString()));
                                    FacelyticsConfigActivity.this.bindValueView(_parent, _tv, _value);
                                } catch (JSONException | NumberFormatException e) {
                                    FacelyticsConfigActivity.this.error(e.getLocalizedMessage());
                                }
                            }
                        });
                    } else if (_value instanceof CfgInteger) {
                        final CfgInteger temp = (CfgInteger) _value;
                        FacelyticsConfigActivity.this.prompt(temp, true, new OnSuperClick() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // Integer.parseInt rejects "1.5" and values beyond the int
                                    // range, e.g. "3000000000", so both end in the error dialog.
                                    temp.modify(Integer.parseInt(editText.getText().toString()));
                                    FacelyticsConfigActivity.this.bindValueView(_parent, _tv, _value);
                                } catch (JSONException | NumberFormatException e) {
                                    FacelyticsConfigActivity.this.error(e.getLocalizedMessage());
                                }
                            }
                        });
                    } else if (_value instanceof CfgFloat) {
                        final CfgFloat temp = (CfgFloat) _value;
                        FacelyticsConfigActivity.this.prompt(temp, true, new OnSuperClick() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    temp.modify(Float.parseFloat(editText.getText().toString()));
                                    FacelyticsConfigActivity.this.bindValueView(_parent, _tv, _value);
                                } catch (JSONException | NumberFormatException e) {
                                    FacelyticsConfigActivity.this.error(e.getLocalizedMessage());
                                }
                            }
                        });
                    } else if (_value instanceof CfgString) {
                        final CfgString temp = (CfgString) _value;
                        // false selects a plain text keyboard; the entered text is stored as-is,
                        // including an empty string.
                        FacelyticsConfigActivity.this.prompt(temp, false, new OnSuperClick() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    temp.modify(editText.getText().toString());
                                    FacelyticsConfigActivity.this.bindValueView(_parent, _tv, _value);
                                } catch (JSONException e) {
                                    FacelyticsConfigActivity.this.error(e.getLocalizedMessage());
                                }
                            }
                        });
                    }
                }
            });
        } catch (JSONException e) {
            // When the value cannot be read, the row loses its click handler and is shown disabled
            // with "ERROR", so it cannot be edited.
            _parent.setOnClickListener(null);
            _tv.setText("ERROR");
            _tv.setEnabled(false);
            this.error(e.getLocalizedMessage());
        }
        return _tv;
    }
    
    /**
     * Each call builds a new editor that replaces the previous one, so the save button and rows
     * use whatever was loaded last; any exception from load is shown as an error and reported as
     * false.
     */
    public boolean loadEditor(String fileName) {
        File targetDir = new File(this.__CFG_PATH__);
        this.mEditor = new FacelyticsConfigEditor();
        try {
            return this.mEditor.load(targetDir.getPath(), fileName);
        } catch (Exception exc) {
            this.error(exc.getLocalizedMessage());
            return false;
        }
    }
    
    /**
     * A plain message dialog with no buttons; it is closed by Back or by touching outside it.
     */
    private void error(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg).setTitle("Error");
        AlertDialog dialog = builder.create();
        dialog.show();
    }
    
    /**
     * Shows a one-field input dialog filled with the current value; the EditText is handed to the
     * listener so its onClick can read the text when OK is pressed.
     */
    private void prompt(CfgValue<?> _value, boolean _number, OnSuperClick _onClick) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LinearLayout llView = new LinearLayout(this);
        EditText etView = new EditText(this);
        if (_number) {
            // Example: a CfgInteger gets number and signed flags, so negative whole numbers can be
            // typed; CfgDouble and CfgFloat also get the decimal flag, allowing "-2.5".
            etView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED
                    | (_value instanceof CfgDouble || _value instanceof CfgFloat ? InputType.TYPE_NUMBER_FLAG_DECIMAL : 0));
        }
        _onClick.editText = etView;
        etView.setHint("Input value...");
        try {
            etView.setText(_value.getValue() + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        llView.addView(etView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        builder.setView(llView);
        // Only an OK button is set; closing the dialog any other way leaves the value untouched.
        builder.setPositiveButton("OK", _onClick);
        AlertDialog dialog = builder.create();
        dialog.show();
    }
    
    /**
     * Receives the file name picked in a dialog opened through showEditor from another activity.
     */
    public interface OnFileSelected {
    	public void onSelected(String _file);
    }

    /**
     * Listener base that carries the prompt's EditText; prompt sets the field before the dialog is
     * shown, and each value type supplies its own onClick.
     */
    private abstract class OnSuperClick implements DialogInterface.OnClickListener {
        public EditText editText;
    }

    /**
     * Mutable holder that lets anonymous listeners reach a dialog created after them.
     */
    static class DialogContainer {
        public AlertDialog dialog;

        /**
         * The private constructor still lets the enclosing activity create holders, while keeping
         * other classes from doing so.
         */
        private DialogContainer() {}
    }
}
