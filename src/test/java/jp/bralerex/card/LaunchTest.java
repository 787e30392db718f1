/*
 * Checks start-up end to end: the launcher intent, through the splash wait, must end on
 * MainActivity. The centre image there must equal the large asset of the character that
 * PrefsHelper stores as the welcome one.
 */
package jp.bralerex.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.io.InputStream;

import jp.bralerex.dsc.dao.Pokemon;
import jp.bralerex.dsc.dao.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void launcherLeadsToMainScreenShowingTheChosenCharacter() throws Exception {
		Activity shown = AppHost.launch(AppHost.launcherIntent());

		assertEquals(MainActivity.class, shown.getClass());
		Pokemon chosen = PrefsHelper.getInstance(shown).getWelcomePokemonB64();
		Bitmap shownImage = ((BitmapDrawable) ((ImageView) shown.findViewById(R.id.iv_center_pokemon))
				.getDrawable()).getBitmap();
		// Decodes the expected picture straight from the pokemon asset folder.
		InputStream in = shown.getAssets().open("pokemon/" + chosen.getLargeImage());
		Bitmap expected = BitmapFactory.decodeStream(in);
		in.close();
		// sameAs compares size, configuration and every pixel.
		assertTrue(expected.sameAs(shownImage));
	}
}
