/*
 * Exercises TrainerCardActivity under Robolectric. Values written through PrefsHelper are shown on
 * the card, and the save button writes a PNG to the image directory and the media store, then
 * types a confirmation toast. The zoom buttons set bit flags in state that block the other buttons
 * until their animation ends, and resume falls back to defaults when nothing is stored. Before
 * each test the PrefsHelper and TypewriterToast singletons are reset, a fresh PrefsHelper is taken
 * and AppHost reports Wi-Fi.
 */
package jp.bralerex.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.time.Duration;

import jp.bralerex.dsc.dao.ImageHelper;
import jp.bralerex.dsc.dao.PrefsHelper;
import jp.bralerex.dsc.view.TypewriterToast;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TrainerCardTest {

	/**
	 * Rebuilt in freshSingletons after the reset, so it is the same object the activity gets from
	 * getInstance.
	 */
	static PrefsHelper prefs;

	@Before
	public void freshSingletons() {
		resetSingletons();
		prefs = PrefsHelper.getInstance(RuntimeEnvironment.getApplication());
		AppHost.useWifi();
	}

	static void resetSingletons() {
		ReflectionHelpers.setStaticField(PrefsHelper.class, "thiz", null);
		// TypewriterToast also holds a static instance; it is reset here so one test's toast does
		// not carry into the next.
		ReflectionHelpers.setStaticField(TypewriterToast.class, "instance", null);
	}

	/** Starts the card with the intent the page route builds; the window gets focus as on a device. */
	static ActivityController<TrainerCardActivity> openCard() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrainerCardActivity.class);
		ActivityController<TrainerCardActivity> controller =
				Robolectric.buildActivity(TrainerCardActivity.class, intent).setup().windowFocusChanged(true);
		idle(500);
		return controller;
	}

	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Loads a background from the trainercard assets and scales it, without filtering, to the
	 * card's width and height dimensions, so sameAs can compare it pixel for pixel with what the
	 * card shows.
	 */
	static Bitmap cardBackgroundAsset(TrainerCardActivity card, String name) throws Exception {
		InputStream in = card.getAssets().open("trainercard/" + name);
		Bitmap asset = BitmapFactory.decodeStream(in);
		in.close();
		return Bitmap.createScaledBitmap(asset,
				(int) card.getResources().getDimension(R.dimen.trainercard_width),
				(int) card.getResources().getDimension(R.dimen.trainercard_height), false);
	}

	/**
	 * Assumes the view is an ImageView holding a BitmapDrawable; any other drawable fails the
	 * cast.
	 */
	static Bitmap shown(View view) {
		return ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
	}

	@Test
	public void cardShowsSavedSettingsAndSavesPngWithTypewriterToast() throws Exception {
		Bitmap photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		prefs.setTrainercardName("Ash");
		prefs.setTrainercardMessage("Hello");
		prefs.setBackgroundImage("bg_1.png");
		// The trainer picture is stored as Base64 of the bytes getByteObject makes from a 40 by 40
		// bitmap; the card decodes it back, as the width check shows.
		prefs.setTrainerImageB64(android.util.Base64.encodeToString(
				ImageHelper.getByteObject(photo), android.util.Base64.DEFAULT));
		TrainerCardActivity card = openCard().get();

		assertEquals("Ash", ((TextView) card.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("Hello", ((TextView) card.findViewById(R.id.tv_message)).getText().toString());
		assertTrue(cardBackgroundAsset(card, "bg_1.png").sameAs(shown(card.findViewById(R.id.iv_card_bg))));
		assertEquals(40, shown(card.findViewById(R.id.iv_card_pics)).getWidth());

		card.findViewById(R.id.iv_save).performClick();
		// Expects the image directory to hold only the file this save created.
		File[] saved = new File(ImageHelper.getInstance(card).getImageDirPath()).listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().endsWith(".png"));
		// The saved PNG has the width of the f_cache view, so the save captures that view.
		assertEquals(BitmapFactory.decodeFile(saved[0].getPath()).getWidth(),
				card.findViewById(R.id.f_cache).getWidth());
		// Besides the file, save inserts a row into external images with the PNG MIME type and
		// hands the path to the media scanner.
		ShadowContentResolver.InsertStatement insert =
				shadowOf(card.getContentResolver()).getInsertStatements().get(0);
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
		assertEquals("image/png", insert.getContentValues().getAsString(MediaStore.Images.Media.MIME_TYPE));
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getPath()));

		TextView typed = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.typeWriter1);
		String success = card.getString(R.string.save_success);
		// The toast types one character every 20 ms after a 500 ms start, so after 500 + 100 ms
		// five characters show, and after a further 20 ms per character the whole string shows.
		idle(500 + 20 * 5);
		assertEquals(success.substring(0, 5), typed.getText().toString());
		idle(20 * success.length());
		assertEquals(success, typed.getText().toString());

		card.findViewById(R.id.iv_edit).performClick();
		assertEquals(TrainerCardEditActivity.class.getName(),
				shadowOf(card).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void zoomFlagsBlockEditSaveAndSecondZoom() {
		prefs.setTrainercardName("Ash");
		TrainerCardActivity card = openCard().get();
		View expansion = card.findViewById(R.id.iv_expansion);
		View reduction = card.findViewById(R.id.iv_reduction);

		reduction.performClick();
		// Reduction does nothing while the card is not zoomed, so state stays 0.
		assertEquals(0, card.state);

		expansion.performClick();
		// While F_EXPANSION is set, edit and save do nothing: no activity starts and no toast
		// appears.
		assertEquals(TrainerCardActivity.F_EXPANSION, card.state);
		card.findViewById(R.id.iv_edit).performClick();
		card.findViewById(R.id.iv_save).performClick();
		assertNull(shadowOf(card).getNextStartedActivity());
		assertNull(ShadowToast.getLatestToast());
		// After 2000 ms the expand animation is over: the background screen shows and only the
		// reduction button is visible.
		idle(2000);
		assertEquals(View.VISIBLE, card.bgScreen.getVisibility());
		assertEquals(View.INVISIBLE, expansion.getVisibility());
		assertEquals(View.VISIBLE, reduction.getVisibility());

		// A second expansion neither restarts the finished expand set nor changes the state.
		expansion.performClick();
		assertTrue(card.expandSet.hasEnded());
		assertEquals(TrainerCardActivity.F_EXPANSION, card.state);

		reduction.performClick();
		reduction.performClick();
		// Both flags stay set while the card shrinks, and edit is still blocked during that time.
		assertEquals(TrainerCardActivity.F_EXPANSION | TrainerCardActivity.F_REDUCTION, card.state);
		card.findViewById(R.id.iv_edit).performClick();
		assertNull(shadowOf(card).getNextStartedActivity());
		idle(2000);
		// When the shrink ends both flags clear, the background screen is gone and the buttons
		// swap back, so edit starts an activity again.
		assertEquals(0, card.state);
		assertEquals(View.GONE, card.bgScreen.getVisibility());
		assertEquals(View.VISIBLE, expansion.getVisibility());
		assertEquals(View.INVISIBLE, reduction.getVisibility());
		card.findViewById(R.id.iv_edit).performClick();
		assertTrue(shadowOf(card).getNextStartedActivity() != null);
	}

	@Test
	public void aStoredPictureWithoutABitmapReadsBackAsNone() throws Exception {
		// getByteObject of null gives bytes that getBitmapObject turns back into null, not an
		// exception.
		assertNull(ImageHelper.getBitmapObject(ImageHelper.getByteObject(null)));
	}

	@Test
	public void aCardClosedBeforeItsWindowHadFocusIsDestroyed() {
		// Passes when tearing down a card that never gained window focus throws nothing.
		Robolectric.buildActivity(TrainerCardActivity.class).setup().pause().stop().destroy();
	}

	@Test
	public void resumeFallsBackToDefaultsAndSaveFollowsContent() throws Exception {
		ActivityController<TrainerCardActivity> controller = openCard();
		TrainerCardActivity card = controller.get();
		ImageView save = (ImageView) card.findViewById(R.id.iv_save);

		// With nothing stored, the name and message show their hint strings and the background is
		// bg_0.png.
		assertEquals(card.getString(R.string.hint_nickname),
				((TextView) card.findViewById(R.id.tv_name)).getText().toString());
		assertEquals(card.getString(R.string.hint_message),
				((TextView) card.findViewById(R.id.tv_message)).getText().toString());
		assertTrue(cardBackgroundAsset(card, "bg_0.png").sameAs(shown(card.findViewById(R.id.iv_card_bg))));
		assertFalse(cardBackgroundAsset(card, "bg_1.png").sameAs(shown(card.findViewById(R.id.iv_card_bg))));
		// While the card holds only defaults, the save button uses the disabled drawable and a
		// click shows no toast.
		assertEquals(R.drawable.trainer_save_btn_disable, shadowOf(save.getBackground()).getCreatedFromResId());
		save.performClick();
		assertNull(ShadowToast.getLatestToast());

		prefs.setTrainercardMessage("Hi");
		// A stored message and a resume reload preferences, so the card has content, the enabled
		// drawable is used and save shows a toast.
		controller.pause().resume();
		assertEquals(R.drawable.trainer_save_btn, shadowOf(save.getBackground()).getCreatedFromResId());
		save.performClick();
		assertTrue(ShadowToast.getLatestToast() != null);
	}
}
