/*
 * Drives the customer-service chat through its welcome message, a blocked empty send, a text
 * message and an album picture. Each step waits on the list count and checks the server's stored
 * messages. The album and camera results are faked by giving the content resolver PNG bytes for
 * the URI involved and then returning a result to the activity. The last step cancels the camera
 * and checks that nothing more is sent.
 */
package com.evtelin.yotaapp.activity.center.onlinemessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evtelin.yotaapp.AppTestCase;
import com.evtelin.yotaapp.R;
import com.evtelin.yotaapp.Taps;
import com.evtelin.yotaapp.server.Account;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

public class OnlineMessageListActivityTest extends AppTestCase {

	@Test
	public void showsBothSidesAndSendsATextAndAnAlbumPicture() throws Exception {
		Account user = login("13800000001");
		ActivityController<OnlineMessageListActivity> controller = Robolectric.buildActivity(OnlineMessageListActivity.class).setup();
		OnlineMessageListActivity chat = controller.get();
		final ListView list = (ListView) chat.findViewById(R.id.listView);
		// Only the server's welcome message is present at first, and the left layout shows it as
		// coming from the other side.
		waitUntil(() -> list.getAdapter().getCount() == 1);
		View welcome = list.getAdapter().getView(0, null, list);
		assertEquals(View.VISIBLE, welcome.findViewById(R.id.leftLayout).getVisibility());
		assertEquals("您好，我是悦悦客服，请问有什么可以帮您？", ((TextView) welcome.findViewById(R.id.leftContent)).getText().toString());

		View send = chat.findViewById(R.id.send);
		send.performClick();
		// Sending with an empty field only shows a toast and adds no row.
		waitUntil(() -> "请输入内容".equals(ShadowToast.getTextOfLatestToast()));
		Taps.type(chat, R.id.contentEditText, "明天几点配送？");
		send.performClick();
		waitUntil(() -> list.getAdapter().getCount() == 2);
		// Right after a text is sent, the send button stays disabled.
		assertFalse(send.isEnabled());
		View mine = list.getAdapter().getView(1, null, list);
		assertEquals(View.VISIBLE, mine.findViewById(R.id.rightLayout).getVisibility());
		assertEquals("明天几点配送？", ((TextView) mine.findViewById(R.id.rightContent)).getText().toString());
		// After a send the input field is cleared, so the next message starts empty.
		assertEquals("", ((TextView) chat.findViewById(R.id.contentEditText)).getText().toString());

		// This opens the chooser between camera and album; idling the main looper lets the dialog
		// appear before its option is tapped.
		chat.imageSelectOperate(null);
		shadowOf(Looper.getMainLooper()).idle();
		Taps.tap(chat, "相册");
		Intent pick = shadowOf(chat).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The photo's content URI is given 40×30 PNG bytes, so the activity can read it like a
		// real gallery image.
		Uri photo = Uri.parse("content://media/external/images/media/7");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
		shadowOf(chat.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
		// A RESULT_OK carrying the photo URI as data plays the part of the gallery returning a
		// picture.
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
		waitUntil(() -> list.getAdapter().getCount() == 3);
		assertEquals(View.VISIBLE, list.getAdapter().getView(2, null, list).findViewById(R.id.rightImageView).getVisibility());
		// Index 2 is the third stored message after the welcome and the text; messageStyle 1 marks
		// it as a picture, and its content is the key of the uploaded image.
		JSONObject picture = server.serviceArea.messages.get(user).get(2).json;
		assertEquals(1, picture.optInt("messageStyle"));
		assertTrue(server.serviceArea.images.containsKey(picture.optString("content")));

		// 取消拍照：上次拍照留下的照片不再发送
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		chat.imageSelectOperate(null);
		shadowOf(Looper.getMainLooper()).idle();
		Taps.tap(chat, "拍照");
		Intent camera = shadowOf(chat).getNextStartedActivity();
		// The camera intent names its output URI in EXTRA_OUTPUT; giving that URI image bytes
		// makes a picture available even though the result says canceled.
		shadowOf(chat.getContentResolver()).registerInputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), new ByteArrayInputStream(png.toByteArray()));
		shadowOf(chat).receiveResult(camera, Activity.RESULT_CANCELED, null);
		// A condition that always holds gives pending work one chance to run before the count is
		// checked.
		waitUntil(() -> true);
		// Still three messages: the canceled camera result sends nothing.
		assertEquals(3, server.serviceArea.messages.get(user).size());
		// Pausing, stopping and destroying closes the activity's lifecycle before the test ends.
		controller.pause().stop().destroy();
	}
}
