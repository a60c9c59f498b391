/*
 * Edits the logged-in user's own profile and checks each change both in the backend's store and on
 * screen. Each edit screen is built from the intent the previous screen started for a result, and
 * its result is passed back by hand with receiveResult, so the caller refreshes as it would on a
 * device. The nickname, the avatar (picked, then cropped to a file), the home cover and the
 * province-then-city region each reach the user record, and the avatar and nickname also reach the
 * app's current user. A blank nickname is refused on screen, and a nickname another user already
 * has leaves the record unchanged.
 */
package com.welvivik.cigar.profiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.view.View;
import android.widget.TextView;

import com.welvivik.cigar.ui.MemberHomeNewActivity;
import com.welvivik.cigar.ui.MineEditInfoActivity;
import com.welvivik.cigar.ui.MineEditNameActivity;
import com.welvivik.cigar.ui.MineEditLocationActivity;
import com.welvivik.cigar.ui.MineEditCityActivity;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.yzl.ciger.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import server.Store;

/** Editing my profile from my home page: the nickname, the region, the avatar and the cover. */
public class EditProfileTest extends ProfilesTestBase {

    @Test
    public void changesMyNickname() throws Exception {
        login("雪茄客");
        // The home page opened is user 1's, the same user who is logged in, so it offers editing.
        ActivityNavigator.openMemberPosts(host(), 1, "雪茄客");
        MemberHomeNewActivity home = next(MemberHomeNewActivity.class);
        assertTrue(showsSoon(home, "编辑资料"));
        assertFalse(home.findViewById(R.id.fragment_post_container).findViewById(R.id.add_focus).isShown()); // not on one's own page
        tap(text(home.findViewById(R.id.fragment_post_container), "编辑资料"));
        MineEditInfoActivity info = next(MineEditInfoActivity.class);
        assertEquals("雪茄客", ((TextView) info.findViewById(R.id.nickname_txt)).getText().toString());

        info.findViewById(R.id.name).performClick();
        // The name screen is started for a result; the captured intent both builds that screen and
        // keys its answer back to info.
        ShadowActivity.IntentForResult started = shadowOf(info).getNextStartedActivityForResult();
        MineEditNameActivity edit = Robolectric.buildActivity(MineEditNameActivity.class, started.intent).setup().get();
        ((EditText) edit.findViewById(R.id.mine_edit_name_name)).setText("老雪茄客");
        edit.findViewById(R.id.title_save).performClick();
        // Saving goes to the backend, so the test waits until the screen finishes before checking
        // the store.
        runUntil(edit::isFinishing);
        assertTrue(edit.isFinishing());
        assertEquals("老雪茄客", Store.str(backend.store.user(1), "nickname"));
        // The edit screen's result code and intent go back to info under the request that started
        // it, which updates the nickname text.
        shadowOf(info).receiveResult(started.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("老雪茄客", ((TextView) info.findViewById(R.id.nickname_txt)).getText().toString());
        // The app's current user also carries the new nickname.
        assertEquals("老雪茄客", app.getCurrentUser().getNickname());
    }

    @Test
    public void changesMyAvatarWithAPickedCroppedPicture() throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED); // a phone with its storage
        login("雪茄客");
        MineEditInfoActivity info = Robolectric.buildActivity(MineEditInfoActivity.class).setup().get();
        info.findViewById(R.id.avatar).performClick();
        // Tapping the avatar starts the picture picker for a result.
        ShadowActivity.IntentForResult picker = shadowOf(info).getNextStartedActivityForResult();
        java.io.File file = java.io.File.createTempFile("avatar", ".jpg");
        java.nio.file.Files.write(file.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, (byte) 0xFF, (byte) 0xD9});
        java.util.ArrayList<com.welvivik.cigar.model.TagPic> picked = new java.util.ArrayList<com.welvivik.cigar.model.TagPic>();
        picked.add(new com.welvivik.cigar.model.TagPic(file.getPath(), file.getPath()));
        // Returning the picked picture makes the screen start a crop request next.
        shadowOf(info).receiveResult(picker.intent, android.app.Activity.RESULT_OK, new android.content.Intent().putExtra("select_result_tagpic", picked));
        ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
        // The crop request names the file it expects through MediaStore.EXTRA_OUTPUT.
        android.net.Uri out = crop.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        java.nio.file.Files.copy(file.toPath(), new java.io.File(out.getPath()).toPath()); // as the crop screen writes it
        new java.io.File(out.getPath()).deleteOnExit();
        // The crop's answer carries an empty intent, so the screen has to take the picture from
        // the output file.
        shadowOf(info).receiveResult(crop.intent, android.app.Activity.RESULT_OK, new android.content.Intent());
        // Waits until the upload gives the current user an avatar under /uploads/avatar_.
        runUntil(() -> app.getCurrentUser().getAvatar().contains("/uploads/avatar_"));
        assertTrue(Store.str(backend.store.user(1), "avatar").contains("/uploads/avatar_"));
        // The store and the app's current user end with the same avatar path.
        assertEquals(Store.str(backend.store.user(1), "avatar"), app.getCurrentUser().getAvatar());
    }

    @Test
    public void changesMyHomeCoverWithAPickedPicture() throws Exception {
        login("雪茄客");
        ActivityNavigator.openMemberPosts(host(), 1, "雪茄客");
        MemberHomeNewActivity home = next(MemberHomeNewActivity.class);
        assertTrue(showsSoon(home, "编辑资料"));
        View editCover = home.findViewById(R.id.fragment_post_container).findViewById(R.id.edit_cover);
        // The cover edit control is shown on one's own home page.
        assertEquals(View.VISIBLE, editCover.getVisibility());
        editCover.performClick();
        ShadowActivity.IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
        java.io.File file = java.io.File.createTempFile("cover", ".jpg");
        java.nio.file.Files.write(file.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, (byte) 0xFF, (byte) 0xD9});
        java.util.ArrayList<com.welvivik.cigar.model.TagPic> picked = new java.util.ArrayList<com.welvivik.cigar.model.TagPic>();
        picked.add(new com.welvivik.cigar.model.TagPic(file.getPath(), file.getPath()));
        // The cover has no crop step: returning the picked picture alone leads to the upload.
        shadowOf(home).receiveResult(picker.intent, android.app.Activity.RESULT_OK, new android.content.Intent().putExtra("select_result_tagpic", picked));
        // Waits until the user record's litpic points at an uploaded cover.
        runUntil(() -> Store.str(backend.store.user(1), "litpic").contains("/uploads/userlitpic_"));
        assertTrue(Store.str(backend.store.user(1), "litpic").contains("/uploads/userlitpic_"));
    }

    @Test
    public void refusesAnEmptyOrTakenNickname() throws Exception {
        login("雪茄客");
        Intent intent = new Intent(host(), MineEditNameActivity.class).putExtra("id", 1).putExtra("username", "雪茄客");
        MineEditNameActivity edit = Robolectric.buildActivity(MineEditNameActivity.class, intent).setup().get();
        ((EditText) edit.findViewById(R.id.mine_edit_name_name)).setText("  ");
        edit.findViewById(R.id.title_save).performClick();
        assertEquals("昵称不能为空", ((TextView) edit.findViewById(R.id.warn_view)).getText().toString());
        ((EditText) edit.findViewById(R.id.mine_edit_name_name)).setText("古巴老李"); // another user's
        edit.findViewById(R.id.title_save).performClick();
        // The taken name goes to the backend, so the run lets its reply arrive before the checks.
        run(1500);
        assertEquals("雪茄客", Store.str(backend.store.user(1), "nickname"));
        // A refused name leaves the screen open and the stored nickname as it was.
        assertTrue(!edit.isFinishing());
    }

    @Test
    public void picksMyRegionProvinceThenCity() throws Exception {
        login("雪茄客");
        MineEditInfoActivity info = Robolectric.buildActivity(MineEditInfoActivity.class).setup().get();
        info.findViewById(R.id.location).performClick();
        ShadowActivity.IntentForResult toProvinces = shadowOf(info).getNextStartedActivityForResult();
        MineEditLocationActivity provinces = Robolectric.buildActivity(MineEditLocationActivity.class, toProvinces.intent).setup().get();
        assertTrue(showsSoon(provinces, "广东"));
        // Tapping a province starts the city screen for a result.
        tap(text(provinces.findViewById(R.id.mine_edit_location_province), "广东"));
        ShadowActivity.IntentForResult toCities = shadowOf(provinces).getNextStartedActivityForResult();
        MineEditCityActivity cities = Robolectric.buildActivity(MineEditCityActivity.class, toCities.intent).setup().get();
        assertTrue(showsSoon(cities, "深圳"));
        assertFalse(shows(cities.getWindow().getDecorView(), "杭州")); // another province's
        tap(text(cities.findViewById(R.id.mine_edit_location_city), "深圳"));
        // Picking the city saves the location and finishes the city screen.
        runUntil(cities::isFinishing);
        // The stored location joins province and city with a space.
        assertEquals("广东 深圳", Store.str(backend.store.user(1), "location"));
        // The city's result goes back to the province screen, which then finishes in turn.
        shadowOf(provinces).receiveResult(toCities.intent, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
        assertTrue(provinces.isFinishing());
        shadowOf(info).receiveResult(toProvinces.intent, shadowOf(provinces).getResultCode(), shadowOf(provinces).getResultIntent());
        // The province screen's result reaches info, which shows the saved region.
        assertEquals("广东 深圳", ((TextView) info.findViewById(R.id.location_txt)).getText().toString());
    }
}
