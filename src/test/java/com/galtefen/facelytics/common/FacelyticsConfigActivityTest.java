/*
 * Drives the config editor activity under Robolectric against three JSON files that setUp writes
 * into files/configs. One test opens a named file straight in the editor. It toggles a boolean row
 * and answers number prompts, one of which is rejected with an Error dialog, then confirms the
 * save and rereads the file. Another test goes through the file chooser built from the contains
 * and not-contains filter extras. The last opens the chooser from a plain host activity through
 * showEditor and gets the chosen name from a callback. The helpers reach views by child index, so
 * they follow the layout order the activity builds.
 */
package com.galtefen.facelytics.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FacelyticsConfigActivityTest {

	private File dir;

	@Before
	public void setUp() throws Exception {
		dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "configs");
		dir.mkdirs();
		// face_main.json holds one string, one boolean, one integer and one double, in the order
		// the rows test expects.
		write("face_main.json", "{\"name\":\"front\",\"render\":true,\"threads\":2,\"scale\":1.5}");
		// face_old.json is removed by the "old" exclusion filter, and other.json lacks "face"; the
		// showEditor test relies on other.json being the only name containing "other".
		write("face_old.json", "{}");
		write("other.json", "{}");
	}

	@Test
	public void editorListsTogglesPromptsAndSaves() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FacelyticsConfigActivity.class)
				.putExtra(FacelyticsConfigActivity.EXTRA_CONFIGS_PATH, dir.getPath())
				.putExtra(FacelyticsConfigActivity.EXTRA_SELECTED_FILE, "face_main.json");
		Activity activity = Robolectric.buildActivity(FacelyticsConfigActivity.class, intent).setup().get();
		Map<String, ViewGroup> rows = rows(activity);
		// Rows appear in the file's key order; rows() uses a LinkedHashMap so that this order
		// survives.
		assertEquals(List.of("name", "render", "threads", "scale"), new ArrayList<>(rows.keySet()));
		assertEquals("front", value(rows.get("name")));
		assertEquals("1.5", value(rows.get("scale")));

		// A boolean row flips its value on a click, with no prompt.
		rows.get("render").performClick();
		assertEquals("false", value(rows.get("render")));

		// "-7" gets through the integer prompt's input filter, so negative integers are accepted.
		answerPrompt(rows.get("threads"), "-7");
		assertEquals("-7", value(rows.get("threads")));

		// "abc" is not a number, so an Error dialog is shown and the row keeps 1.5.
		answerPrompt(rows.get("scale"), "abc");
		assertEquals("Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertEquals("1.5", value(rows.get("scale")));
		answerPrompt(rows.get("scale"), "-2.5");
		assertEquals("-2.5", value(rows.get("scale")));

		ViewGroup parent = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		// The save button is the first child of the last child of the layout root.
		Button save = (Button) ((ViewGroup) parent.getChildAt(parent.getChildCount() - 1)).getChildAt(0);
		save.performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure you want to save?", shadowOf(confirm).getMessage().toString());
		click(confirm, AlertDialog.BUTTON_POSITIVE);
		// Confirming the save writes the file and finishes the activity.
		assertTrue(activity.isFinishing());
		// Rereading the file shows each edit written back with its JSON type: boolean, int and
		// double.
		JSONObject saved = new JSONObject(new String(Files.readAllBytes(new File(dir, "face_main.json").toPath()), StandardCharsets.UTF_8));
		assertFalse(saved.getBoolean("render"));
		assertEquals(-7, saved.getInt("threads"));
		assertEquals(-2.5, saved.getDouble("scale"), 0);
	}

	@Test
	public void chooserShowsFilteredFilesOpensTheChosenOneOrFinishesOnCancel() {
		// The filters are split on ",", so a name must contain both "face" and ".json" and neither
		// "old" nor "tmp". Of the three files only face_main.json passes.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FacelyticsConfigActivity.class)
				.putExtra(FacelyticsConfigActivity.EXTRA_CONFIGS_PATH, dir.getPath())
				.putExtra(FacelyticsConfigActivity.EXTRA_FILE_FILTER_SEPARATOR, ",")
				.putExtra(FacelyticsConfigActivity.EXTRA_FILE_FILTER_CONTAINS, "face,.json")
				.putExtra(FacelyticsConfigActivity.EXTRA_FILE_FILTER_NOT_CONTAINS, "old,tmp");
		Activity activity = Robolectric.buildActivity(FacelyticsConfigActivity.class, intent).setup().get();
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter files = list(chooser).getAdapter();
		assertEquals(1, files.getCount());
		assertEquals("face_main.json", files.getItem(0));
		// Tapping the entry dismisses the chooser and loads that file's four rows.
		files.getView(0, null, list(chooser)).performClick();
		assertFalse(chooser.isShowing());
		assertEquals(4, rows(activity).size());

		// A second launch shows the chooser again, and its negative button finishes the activity.
		activity = Robolectric.buildActivity(FacelyticsConfigActivity.class, intent).setup().get();
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void showEditorHandsTheChosenFileToTheCaller() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		List<String> selected = new ArrayList<>();
		// Only a contains filter of "other" is given, so the chooser lists other.json alone. The
		// callback receives the chosen name, and the host activity is not finished.
		FacelyticsConfigActivity.showEditor(host, dir.getPath(), List.of("other"), List.of(), Color.RED, selected::add);
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		list(chooser).getAdapter().getView(0, null, list(chooser)).performClick();
		assertEquals(List.of("other.json"), selected);
		assertFalse(host.isFinishing());
	}

	/** Property rows by name: cells of the scroll view's panel, each holding [name], [value]. */
	private static Map<String, ViewGroup> rows(Activity activity) {
		// The content view's first child is the layout root, its first child is the scroll view,
		// and the scroll view's first child is the panel of rows.
		ViewGroup parent = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		ViewGroup panel = (ViewGroup) ((ViewGroup) parent.getChildAt(0)).getChildAt(0);
		Map<String, ViewGroup> rows = new LinkedHashMap<>();
		for (int i = 0; i < panel.getChildCount(); i++) {
			ViewGroup cell = (ViewGroup) panel.getChildAt(i);
			// In each cell the name TextView is the first child of child 0; value() reads the
			// value the same way from child 1.
			rows.put(((TextView) ((ViewGroup) cell.getChildAt(0)).getChildAt(0)).getText().toString(), cell);
		}
		return rows;
	}

	private static String value(ViewGroup row) {
		return ((TextView) ((ViewGroup) row.getChildAt(1)).getChildAt(0)).getText().toString();
	}

	/** Types the text as the prompt's keyboard lets it through, then presses OK. */
	private static void answerPrompt(View row, String text) {
		row.performClick();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		EditText field = (EditText) ((ViewGroup) shadowOf(prompt).getView()).getChildAt(0);
		// The field's key listener is also its InputFilter. filter returns null to keep the text
		// as given, or else the text it lets through, so the field ends up with what typing would
		// have produced.
		CharSequence typed = ((InputFilter) field.getKeyListener()).filter(text, 0, text.length(), new SpannableStringBuilder(), 0, 0);
		field.setText(typed == null ? text : typed);
		click(prompt, AlertDialog.BUTTON_POSITIVE);
	}

	private static ListView list(AlertDialog chooser) {
		// The chooser's view holds the file list at child index 1.
		return (ListView) ((ViewGroup) shadowOf(chooser).getView()).getChildAt(1);
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling the main looper runs the work the button click posts, such as a dismiss, a finish
		// or a new dialog, before the test asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void write(String name, String content) throws Exception {
		Files.write(new File(dir, name).toPath(), content.getBytes(StandardCharsets.UTF_8));
	}
}
