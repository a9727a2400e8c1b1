package com.example.jxc.ui;

import static com.example.jxc.AppTestSupport.count;
import static com.example.jxc.ui.ProductTest.BAR;
import static com.example.jxc.ui.ProductTest.addProduct;
import static com.example.jxc.ui.ProductTest.confirm;
import static com.example.jxc.ui.ProductTest.openDetail;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.example.jxc.AppTestSupport;
import com.example.jxc.R;
import com.example.jxc.constant.Constants;
import com.example.jxc.utils.MMKVUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Product pictures (job 36): take through the camera, watermark, show, view, log, delete; more pictures. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureTest {

	static final int GRAY = Color.rgb(60, 60, 60);

	@Before
	public void setUp() {
		AppTestSupport.freshInstall();
		Robolectric.buildActivity(log.class).setup();
		MMKVUtil.encode("WATERMARK", false);
		// FileProvider keeps its paths per authority in a static, and each test has a new cache directory.
		ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
	}

	@After
	public void tearDown() {
		MMKVUtil.encode("WATERMARK", false);
		ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
	}

	/** Runs the main looper until the condition holds (TakePhoto and Glide work on their own threads). */
	static void await(BooleanSupplier done) {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	/** Picks the dialog's list item, as a tap on it does. */
	static void chooseItem(int which) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(d).clickOnItem(which);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The camera app: writes a plain gray 400×300 photo where the camera intent asks, and returns OK. */
	static void camera(Activity host) throws Exception {
		ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
		Uri out = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		photo.eraseColor(GRAY);
		// The FileProvider's "cache" root is the app's cache directory (res/xml/file_paths.xml).
		assertEquals("com.example.jxc.fileprovider", out.getAuthority());
		File file = new File(host.getCacheDir(), out.getPath().substring("/cache/".length()));
		try (OutputStream os = new FileOutputStream(file)) {
			photo.compress(Bitmap.CompressFormat.JPEG, 95, os);
		}
		shadowOf(host).receiveResult(started.intent, Activity.RESULT_OK, null);
	}

	/** True when the lower-left corner of the picture has near-white pixels (the watermark text). */
	static boolean watermarked(File f) throws Exception {
		Bitmap b;
		try (FileInputStream in = new FileInputStream(f)) {
			b = BitmapFactory.decodeStream(in);
		}
		for (int y = b.getHeight() * 3 / 4; y < b.getHeight(); y++)
			for (int x = 0; x < b.getWidth() / 2; x++)
				if (Color.red(b.getPixel(x, y)) > 200) return true;
		return false;
	}

	/** The view shows the gray photo (not the placeholder). */
	static boolean showsPhoto(ImageView v) {
		Drawable d = v.getDrawable();
		if (!(d instanceof BitmapDrawable)) return false;
		Bitmap b = ((BitmapDrawable) d).getBitmap();
		int c = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
		return Math.abs(Color.red(c) - 60) < 12 && Math.abs(Color.blue(c) - 60) < 12;
	}

	@Test
	public void takenPictureIsSavedWatermarkedShownLoggedAndDeleted() throws Exception {
		addProduct(BAR, "矿泉水");
		MMKVUtil.encode("WATERMARK", true);
		ZLDetailActivity detail = openDetail(ZLDetailActivity.MODE_UPDATE, BAR);
		File saved = new File(Constants.PICTURE_DIR, BAR + ".jpg");

		detail.findViewById(R.id.btn_edit_image).performClick();
		chooseItem(0);
		camera(detail);
		await(saved::exists);
		assertTrue(watermarked(saved));
		assertEquals(1, count("SELECT count(*) FROM ImgLog WHERE name=? AND operation='up' AND state='1' AND length(md5)=32", BAR + ".jpg"));

		ImageView iv = detail.findViewById(R.id.iv_zl);
		await(() -> showsPhoto(iv));

		// The picture viewer: the product's nine picture slots, the first one showing the photo.
		iv.performClick();
		Intent viewer = shadowOf(detail).getNextStartedActivity();
		assertEquals(ShowPictureMultiple.class.getName(), viewer.getComponent().getClassName());
		assertEquals(saved.getPath(), viewer.getStringArrayListExtra("urls").get(0));
		ShowPictureMultiple show = Robolectric.buildActivity(ShowPictureMultiple.class, viewer).setup().visible().get();
		ViewPager pager = show.findViewById(R.id.viewPager);
		assertEquals(9, pager.getAdapter().getCount());
		await(() -> pager.getChildCount() > 0 && showsPhoto((ImageView) pager.getChildAt(0)));

		// Deleting it through the same button removes the file and logs the deletion.
		detail.findViewById(R.id.btn_edit_image).performClick();
		chooseItem(2);
		confirm();
		assertFalse(saved.exists());
		assertEquals(1, count("SELECT count(*) FROM ImgLog WHERE name=? AND operation='del'", BAR + ".jpg"));
	}

	@Test
	public void newProductPictureSavedWithTheProductAndMorePictures() throws Exception {
		// A picture taken while adding a product (watermark off) waits until the product is saved.
		ZLDetailActivity add = openDetail(ZLDetailActivity.MODE_ADD, "");
		ProductTest.set(add, R.id.et_inf1, BAR);
		ProductTest.set(add, R.id.et_inf2, "矿泉水");
		add.findViewById(R.id.btn_edit_image).performClick();
		chooseItem(0);
		camera(add);
		ImageView iv = add.findViewById(R.id.iv_zl);
		await(() -> showsPhoto(iv));
		File saved = new File(Constants.PICTURE_DIR, BAR + ".jpg");
		assertFalse(saved.exists());

		// Before saving, a tap on it opens the single picture viewer.
		iv.performClick();
		Intent one = shadowOf(add).getNextStartedActivity();
		assertEquals(ShowPicture.class.getName(), one.getComponent().getClassName());
		ShowPicture picture = Robolectric.buildActivity(ShowPicture.class, one).setup().get();
		await(() -> showsPhoto(picture.findViewById(R.id.image)));

		add.findViewById(R.id.btn_save).performClick();
		assertTrue(saved.exists());
		assertFalse(watermarked(saved));
		assertEquals(1, count("SELECT count(*) FROM ImgLog WHERE name=? AND operation='up'", BAR + ".jpg"));

		// More pictures: the second slot gets <barcode>@多图2.jpg, and no extra product.
		add.findViewById(R.id.btn_more_image).performClick();
		ImageMoreActivity images = Robolectric.buildActivity(ImageMoreActivity.class, shadowOf(add).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		images.findViewById(R.id.iv_image2).performClick();
		chooseItem(0);
		camera(images);
		File second = new File(Constants.PICTURE_DIR, BAR + "@多图2.jpg");
		await(second::exists);
		assertEquals(1, count("SELECT count(*) FROM ImgLog WHERE name=? AND operation='up'", BAR + "@多图2.jpg"));
		assertEquals(1, count("SELECT count(*) FROM JBZL"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		await(() -> images.findViewById(R.id.ibtn_remove2).getVisibility() == android.view.View.VISIBLE);

		images.findViewById(R.id.ibtn_remove2).performClick();
		confirm();
		assertFalse(second.exists());
		assertTrue(saved.exists());
		assertEquals(1, count("SELECT count(*) FROM ImgLog WHERE name=? AND operation='del'", BAR + "@多图2.jpg"));
	}
}
