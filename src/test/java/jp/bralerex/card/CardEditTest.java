/*
 * Robolectric tests for the card editing flow: the edit screen opened from the card, the text
 * input screen, the gallery pick and the background list. Each test starts from fresh singletons,
 * fills PrefsHelper directly, and opens the edit screen through the card's edit button. Row taps
 * are followed by starting the Intent each tap recorded. Results are read back from PrefsHelper,
 * and from the edit screen after a pause and resume, which is when it shows saved values.
 */
package jp.bralerex.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import jp.bralerex.dsc.dao.ImageHelper;
import jp.bralerex.dsc.dao.PrefsHelper;
import jp.bralerex.dsc.util.ConvertUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class CardEditTest {

	PrefsHelper prefs;

	@Before
	public void freshSingletons() {
		// Singletons are reset first, so the PrefsHelper fetched next belongs to this test's
		// application.
		TrainerCardTest.resetSingletons();
		prefs = PrefsHelper.getInstance(RuntimeEnvironment.getApplication());
		// Each test runs on a connected Wi-Fi network.
		AppHost.useWifi();
	}

	/** Opens the edit screen the way the card's edit button does. */
	ActivityController<TrainerCardEditActivity> openEdit() {
		TrainerCardActivity card = TrainerCardTest.openCard().get();
		card.findViewById(R.id.iv_edit).performClick();
		// The click only records the Intent; the edit activity is built from it here.
		return Robolectric.buildActivity(TrainerCardEditActivity.class,
				shadowOf(card).getNextStartedActivity()).setup();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Taps a row, then starts what it asked for. */
	static <T extends Activity> ActivityController<T> follow(Activity from, int row, Class<T> type) {
		from.findViewById(row).performClick();
		Intent next = shadowOf(from).getNextStartedActivity();
		// Fails when the row opens a different screen than expected.
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup();
	}

	Bitmap pick(TrainerCardEditActivity edit, int width, int height) throws Exception {
		edit.findViewById(R.id.l_image_photo).performClick();
		// The photo row must ask for any image through ACTION_GET_CONTENT.
		ShadowActivity.IntentForResult request = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
		assertEquals("image/*", request.intent.getType());
		File file = new File(edit.getCacheDir(), "picked.png");
		FileOutputStream out = new FileOutputStream(file);
		// Writes a blank PNG of the given size to the cache, to serve as the picked file.
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// Delivers the file's Uri as a successful result, as a gallery would.
		shadowOf(edit).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		// Returns the bitmap the thumbnail shows afterwards.
		return TrainerCardTest.shown(edit.findViewById(R.id.iv_thumb));
	}

	@Test
	public void editShowsSavedCardAndOpensItsScreens() throws Exception {
		prefs.setBackgroundTitle("Meadow");
		prefs.setTrainercardName("Ash");
		prefs.setTrainercardMessage("Hello");
		// The saved picture is a 30x30 bitmap stored as Base64 bytes.
		prefs.setTrainerImageB64(Base64.encodeToString(ImageHelper.getByteObject(
				Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888)), Base64.DEFAULT));
		TrainerCardEditActivity edit = openEdit().get();

		assertEquals("Meadow", text(edit, R.id.tv_cardbg_txt));
		assertEquals("Ash", text(edit, R.id.ed_name));
		assertEquals("Hello", text(edit, R.id.ed_message));
		assertEquals(30, TrainerCardTest.shown(edit.findViewById(R.id.iv_thumb)).getWidth());
		follow(edit, R.id.l_image_bg, BackgroundListActivity.class);
		// The name and message rows open the same InputActivity, told apart by the "type" extra.
		assertEquals("name", follow(edit, R.id.l_name, InputActivity.class).get().getIntent().getStringExtra("type"));
		assertEquals("message", follow(edit, R.id.l_message, InputActivity.class).get().getIntent().getStringExtra("type"));
	}

	@Test
	public void editDefaultsAndGalleryPickCroppedToCentreSquare() throws Exception {
		TrainerCardEditActivity edit = openEdit().get();
		// Without saved values, the background is "Sky" and both texts show default_input.
		assertEquals("Sky", text(edit, R.id.tv_cardbg_txt));
		assertEquals(edit.getString(R.string.default_input), text(edit, R.id.ed_name));
		assertEquals(edit.getString(R.string.default_input), text(edit, R.id.ed_message));

		// The picture is cut to a centre square the size of its shorter side: 600x400 gives
		// 400x400, 300x500 gives 300x300, and a square stays as it is.
		Bitmap wide = pick(edit, 600, 400);
		assertEquals(400, wide.getWidth());
		assertEquals(400, wide.getHeight());
		Bitmap tall = pick(edit, 300, 500);
		assertEquals(300, tall.getWidth());
		assertEquals(300, tall.getHeight());
		Bitmap square = pick(edit, 250, 250);
		assertEquals(250, square.getWidth());
		assertEquals(250, square.getHeight());
		// The last pick is the one saved, and it decodes to 250 pixels high.
		assertEquals(250, ImageHelper.getInstance(edit).convertFromBase64(prefs.getTrainerImageB64()).getHeight());
	}

	@Test
	public void inputShowsTypeAndSavesTextOnBack() {
		prefs.setTrainercardName("Ash");
		ActivityController<TrainerCardEditActivity> editor = openEdit();
		ActivityController<InputActivity> input = follow(editor.get(), R.id.l_name, InputActivity.class);
		InputActivity in = input.get();
		EditText field = (EditText) in.findViewById(R.id.editText1);

		assertEquals(in.getString(R.string.title_input_nickname), text(in, R.id.iv_header_title));
		assertEquals(in.getString(R.string.hint_nickname), field.getHint().toString());
		assertEquals("Ash", field.getText().toString());
		// The hint line shows alert_input formatted with 10, the name limit.
		assertEquals(in.getString(R.string.alert_input, 10), text(in, R.id.tv_cardbg_title));

		field.setText("Misty");
		// Back finishes the input screen; its pause saves the text, and the edit screen's resume
		// shows it.
		in.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(in.isFinishing());
		input.pause();
		editor.pause().resume();
		assertEquals("Misty", text(editor.get(), R.id.ed_name));
	}

	@Test
	public void inputCutsToMaximumCountingFullWidthAsTwo() {
		ActivityController<TrainerCardEditActivity> editor = openEdit();
		// The limit counts a full-width character as two and a half-width one as one, so a name
		// allows 20 units. Twelve full-width letters are cut to 10, 15 half-width letters stay,
		// and 25 are cut to 20. Nineteen half-width letters plus one full-width letter make 21
		// units, so the full-width letter is dropped. A message allows 80 units, so 41 full-width
		// letters are cut to 40.
		String[][] cases = {
				// type, typed, saved (name_max_length 10, message_max_length 40)
				{"name", "ＡＢＣＤＥＦＧＨＩＪＫＬ", "ＡＢＣＤＥＦＧＨＩＪ"},
				{"name", "abcdefghijklmno", "abcdefghijklmno"},
				{"name", "abcdefghijklmnopqrstuvwxy", "abcdefghijklmnopqrst"},
				{"name", "abcdefghijklmnopqrsＡ", "abcdefghijklmnopqrs"},
				{"message", "ＡＢＣＤＥＦＧＨＩＪＡＢＣＤＥＦＧＨＩＪＡＢＣＤＥＦＧＨＩＪＡＢＣＤＥＦＧＨＩＪＫ",
						"ＡＢＣＤＥＦＧＨＩＪＡＢＣＤＥＦＧＨＩＪＡＢＣＤＥＦＧＨＩＪＡＢＣＤＥＦＧＨＩＪ"},
		};
		for (String[] c : cases) {
			ActivityController<InputActivity> input = follow(editor.get(), c[0].equals("name") ? R.id.l_name : R.id.l_message, InputActivity.class);
			((EditText) input.get().findViewById(R.id.editText1)).setText(c[1]);
			// Pausing the input screen saves the cut text.
			input.pause();
			String saved = c[0].equals("name") ? prefs.getTrainercardName() : prefs.getTrainercardMessage();
			// The typed text serves as the failure message.
			assertEquals(c[1], c[2], saved);
		}
		editor.pause().resume();
		// The edit screen shows the saved message through ConvertUtils.toMessageFormat.
		assertEquals(ConvertUtils.toMessageFormat(cases[4][2]), text(editor.get(), R.id.ed_message));
	}

	@Test
	public void listChecksSavedRowAndSavesChoiceTappedTwice() throws Exception {
		// Row 1 is the saved background.
		prefs.setBackgroundId(1);
		ActivityController<TrainerCardEditActivity> editor = openEdit();
		ActivityController<BackgroundListActivity> list = follow(editor.get(), R.id.l_image_bg, BackgroundListActivity.class);
		BackgroundListActivity li = list.get();
		ListView rows = li.listView;

		// There are three backgrounds; row 1 is titled "Meadow" and row 2 has a thumbnail.
		assertEquals(3, rows.getChildCount());
		assertEquals("Meadow", ((TextView) rows.getChildAt(1).findViewById(R.id.title)).getText().toString());
		assertTrue(((ImageView) rows.getChildAt(2).findViewById(R.id.thumbnail)).getDrawable() != null);
		assertEquals(1, rows.getCheckedItemPosition());
		assertTrue(((android.widget.Checkable) rows.getChildAt(1)).isChecked());

		// A tap checks a row without finishing, even on the saved row; only a second tap on the
		// row the last tap checked finishes the list.
		shadowOf(rows).performItemClick(1);
		assertFalse(li.isFinishing());
		shadowOf(rows).performItemClick(2);
		assertFalse(li.isFinishing());
		assertEquals(2, rows.getCheckedItemPosition());
		shadowOf(rows).performItemClick(2);
		assertTrue(li.isFinishing());
		// Pausing the list saves the choice.
		list.pause();
		assertEquals(2, prefs.getBackgroundId());

		editor.pause().resume();
		assertEquals("Blossom", text(editor.get(), R.id.tv_cardbg_txt));
		// The card screen draws bg_2.png, the asset of the chosen background.
		TrainerCardActivity card = TrainerCardTest.openCard().get();
		assertTrue(TrainerCardTest.cardBackgroundAsset(card, "bg_2.png")
				.sameAs(TrainerCardTest.shown(card.findViewById(R.id.iv_card_bg))));

		// Opening the list again and leaving it without a tap keeps that choice.
		follow(editor.get(), R.id.l_image_bg, BackgroundListActivity.class).pause();
		assertEquals(2, prefs.getBackgroundId());
		assertEquals("Blossom", prefs.getBackgroundTitle());
		assertEquals("bg_2.png", prefs.getBackgroundImage());
	}
}
