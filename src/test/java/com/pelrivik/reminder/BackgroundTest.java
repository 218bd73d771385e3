/*
 * Tests the background choice from the side menu: a preset tapped in the grid, the random button,
 * an own photo picked through the gallery chooser and cut by CropImageActivity, and a file that is
 * no picture. Helpers chain the screens: openBackground goes from main through PopupSideMenu to
 * BackgroundActivity, pick answers the chooser with a file and presses Crop, and back hands each
 * finished screen's result to its caller. Results are read from the background_bg pref, the file
 * at getBGFilePath and the pixels of the bitmap in imgLockBG. NATIVE graphics mode makes bitmaps
 * hold real drawn pixels, which the colour checks depend on.
 */
package com.pelrivik.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrivik.reminder.manager.UtilManager;
import com.pelrivik.reminder.view.activity.BackgroundActivity;
import com.pelrivik.reminder.view.activity.MainActivity;
import com.pelrivik.reminder.view.popup.PopupSideMenu;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** Background: a preset, random, or an own photo picked, cropped, resized and shown. */
@Config(qualifiers = "w411dp-h891dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackgroundTest extends AppTest {
	/**
	 * The application context, used for resources, the cache dir and the saved background's path.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void aPresetThenRandomAreStoredAndShown() throws Exception {
		MainActivity main = startPastGuide();

		BackgroundActivity background = openBackground(main);
		RecyclerView grid = background.findViewById(R.id.listBG);
		// 74 presets, the same range that presets() walks.
		assertEquals(74, grid.getAdapter().getItemCount());
		// Rows far down the grid have no view holder until scrolled into place and laid out, and
		// findViewHolderForAdapterPosition returns null for them.
		grid.scrollToPosition(11);
		idle();
		// Adapter positions start at 0 while preset names start at 1, so position 11 stores
		// "#BG12".
		grid.findViewHolderForAdapterPosition(11).itemView.performClick();
		assertEquals("#BG12", pref());
		back(main, background, BackgroundActivity.class);
		// The shown picture's centre pixel must match the centre of drawable bg_12.
		assertEquals(presetColour(12), centre(shown(main)));
		assertEquals(View.VISIBLE, main.findViewById(R.id.frontBG).getVisibility());

		background = openBackground(main);
		background.findViewById(R.id.btnRandomBackground).performClick();
		assertEquals("#BG_RANDOM", pref());
		back(main, background, BackgroundActivity.class);
		// The random pick is identified by finding which preset has the shown centre colour; null
		// means it matched none.
		Integer preset = presets().get(centre(shown(main)));
		assertNotNull(preset);
		// Presets 1 to 10 hide the frontBG overlay and later ones show it, as the first case with
		// preset 12 also shows.
		assertEquals(preset <= 10 ? View.GONE : View.VISIBLE, main.findViewById(R.id.frontBG).getVisibility());
	}

	@Test
	public void anOwnPhotoIsCroppedToTheScreenResizedAndShown() throws Exception {
		MainActivity main = startPastGuide();
		BackgroundActivity background = openBackground(main);
		View board = background.findViewById(R.id.layoutBackground);

		Activity crop = pick(background, photo());
		Bitmap cropped = BitmapFactory.decodeFile(
				((Uri) shadowOf(crop).getResultIntent().getParcelableExtra("com.theartofdev.edmodo.cropper.RESULT_URI")).getPath());
		// The crop keeps the screen's shape, not the 400×300 photo's: the width/height ratios
		// agree within 0.01.
		assertEquals((double) board.getWidth() / board.getHeight(), (double) cropped.getWidth() / cropped.getHeight(), 0.01);
		// Returning the crop's result is what makes BackgroundActivity resize, save and finish.
		back(background, crop, CropImageActivity.class);

		assertTrue(background.isFinishing());
		assertEquals("USER_BG", pref());
		Bitmap saved = BitmapFactory.decodeFile(UtilManager.getInstance().getBGFilePath(app));
		// The saved picture is scaled to exactly the board's size in both width and height.
		assertEquals(board.getWidth(), saved.getWidth());
		assertEquals(board.getHeight(), saved.getHeight());
		// The red band stays in the middle and blue at the edge, so the crop kept the centre of
		// the photo.
		assertRedBandOnBlue(saved);

		back(main, background, BackgroundActivity.class);
		assertRedBandOnBlue(shown(main));

		// Opening the screen again and leaving with back keeps the own photo.
		background = openBackground(main);
		background.findViewById(R.id.btnBack).performClick();
		back(main, background, BackgroundActivity.class);
		assertEquals("USER_BG", pref());
		assertTrue(new File(UtilManager.getInstance().getBGFilePath(app)).exists());
	}

	@Test
	public void aFileThatIsNoPictureShowsTheLoadError() throws Exception {
		MainActivity main = startPastGuide();
		BackgroundActivity background = openBackground(main);
		// Holds plain text, so decoding it as an image fails.
		File text = new File(app.getCacheDir(), "notes.txt");
		try (FileOutputStream out = new FileOutputStream(text)) {
			out.write("not a picture".getBytes("UTF-8"));
		}

		Activity crop = pick(background, text);
		// The crop screen has already finished by itself here, which back() requires.
		back(background, crop, CropImageActivity.class);

		assertEquals(app.getString(R.string.add_image_loading_filed), ShadowToast.getTextOfLatestToast());
		assertFalse(background.isFinishing());
		// No file is written and the pref keeps "#BG1", the default that pref() falls back to.
		assertFalse(new File(UtilManager.getInstance().getBGFilePath(app)).exists());
		assertEquals("#BG1", pref());
	}

	/** Side menu, background row, then the background screen with its window focused. */
	private BackgroundActivity openBackground(MainActivity main) {
		main.findViewById(R.id.btnMenu).performClick();
		Activity menu = Robolectric.buildActivity(PopupSideMenu.class, next(main, PopupSideMenu.class)).setup().get();
		menu.findViewById(R.id.layoutBackground).performClick();
		// The menu finishes only once the looper clock advances a second. Its result must reach
		// main before main starts BackgroundActivity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		back(main, menu, PopupSideMenu.class);
		ActivityController<BackgroundActivity> controller =
				Robolectric.buildActivity(BackgroundActivity.class, next(main, BackgroundActivity.class)).setup();
		// The window is given focus as on a device; the tests later read layoutBackground's size.
		controller.windowFocusChanged(true);
		return controller.get();
	}

	/** The gallery answers with the file; returns the crop screen after its Crop button. */
	private Activity pick(BackgroundActivity background, File file) {
		background.findViewById(R.id.btnSelectBackground).performClick();
		// The app starts a chooser that wraps the ACTION_GET_CONTENT request in EXTRA_INTENT. The
		// answer is delivered on the chooser intent, because that is the intent that was started.
		Intent chooser = shadowOf(background).getNextStartedActivityForResult().intent;
		Intent getContent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, getContent.getAction());
		assertEquals("image/*", getContent.getType());
		shadowOf(background).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));

		// Built from a peeked intent, so the same intent stays queued for back() to take.
		Activity crop = Robolectric.buildActivity(CropImageActivity.class, next(background, CropImageActivity.class)).setup().get();
		// If the crop screen could not load the file it is already finishing, and Crop is not
		// pressed. Otherwise the button is found by its text among the touchable views.
		if (!crop.isFinishing()) {
			for (View view : crop.getWindow().getDecorView().getTouchables()) {
				if (view instanceof Button && ((Button) view).getText().toString().equals("Crop")) view.performClick();
			}
		}
		return crop;
	}

	private static Intent next(Activity from, Class<?> expected) {
		// Peeks instead of taking, so back() can later pop this same intent and pass it to
		// receiveResult.
		Intent intent = shadowOf(from).peekNextStartedActivityForResult().intent;
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static void back(Activity to, Activity from, Class<?> started) {
		assertTrue(from.isFinishing());
		Intent intent = shadowOf(to).getNextStartedActivityForResult().intent;
		assertEquals(started.getName(), intent.getComponent().getClassName());
		shadowOf(to).receiveResult(intent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		idle();
	}

	/** A 400x300 blue picture with a red band down the middle, in the app's cache dir. */
	private File photo() throws IOException {
		// The band runs from x = 150 to x = 250, so the centre column (x = 200) is red and x = 2
		// is blue. PNG is lossless, so the colours stay exact.
		Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.BLUE);
		Paint red = new Paint();
		red.setColor(Color.RED);
		canvas.drawRect(150, 0, 250, 300, red);
		File file = new File(app.getCacheDir(), "photo.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	private static void assertRedBandOnBlue(Bitmap bitmap) {
		int middle = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
		int edge = bitmap.getPixel(2, bitmap.getHeight() / 2);
		// The loose limits (over 200, under 50) tolerate blending from scaling, and the hex pixel
		// is the failure message.
		assertTrue(Integer.toHexString(middle), Color.red(middle) > 200 && Color.blue(middle) < 50);
		assertTrue(Integer.toHexString(edge), Color.blue(edge) > 200 && Color.red(edge) < 50);
	}

	/** The main screen's background once Glide has set it (it loads on its own threads). */
	private static Bitmap shown(MainActivity main) throws InterruptedException {
		ImageView image = main.findViewById(R.id.imgLockBG);
		// Up to 500 rounds of 20 ms, about ten seconds. Each round idles the looper so Glide's
		// main-thread callback can set the drawable.
		for (int i = 0; i < 500; i++) {
			idle();
			Drawable drawable = image.getDrawable();
			if (drawable instanceof BitmapDrawable) return ((BitmapDrawable) drawable).getBitmap();
			Thread.sleep(20);
		}
		throw new AssertionError("no background shown");
	}

	private static int centre(Bitmap bitmap) {
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	private int presetColour(int number) {
		Bitmap bitmap = BitmapFactory.decodeResource(app.getResources(),
				app.getResources().getIdentifier("bg_" + number, "drawable", app.getPackageName()));
		return centre(bitmap);
	}

	/** Colour of each preset placeholder to its number. */
	private Map<Integer, Integer> presets() {
		Map<Integer, Integer> out = new HashMap<>();
		// If two presets share a centre colour, the higher number replaces the lower in the map.
		for (int i = 1; i <= 74; i++) out.put(presetColour(i), i);
		return out;
	}

	private static String pref() {
		// "#BG1" is returned when nothing has been stored.
		return MApp.getMAppContext().getDataManager().getPrefString("background_bg", "#BG1");
	}
}
