/*
 * Drives NativeBridge's cloud-archive calls the way the game would, and checks the callback
 * scripts that come back. Before each call the test takes a mark on the script list, or on the log
 * list for steps that only log. The reply is then the first later script that holds the expected
 * callback name, and its string arguments are compared. The first test chains create, update,
 * list, read and delete on one archive id for a signed-in player. The second test blocks the local
 * save file and checks the failure reply.
 */
package com.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/** Job 5: the game's cloud save, on the signed-in player's archive. */
@RunWith(RobolectricTestRunner.class)
public class CloudSaveTest {
    @Test
    public void createListReadUpdateAndDeleteAnArchive() throws Exception {
        GameScripts.startGame();
        GameScripts.login("Ann");

        int from = GameScripts.mark();
        NativeBridge.createCloudArchive("summary", "name", "{\"level\":1}");
        // The first argument of the create reply is the archive id; "0" would mean nothing was
        // created.
        List<String> created = GameScripts.args(GameScripts.await(from, "onArchiveListCb("));
        assertNotEquals("0", created.get(0));

        from = GameScripts.mark();
        int logs = GameScripts.logMark();
        NativeBridge.updateArchive(created.get(0), "summary", "name", "{\"level\":2}");
        // Update answers only in the log, so the test waits for its line there before it lists.
        GameScripts.awaitLog(logs, "更新存档成功");
        NativeBridge.getArchiveList();
        List<String> listed = GameScripts.args(GameScripts.await(from, "onArchiveListCb("));
        assertEquals(created.get(0), listed.get(0));
        assertEquals("v1", listed.get(3));

        from = GameScripts.mark();
        NativeBridge.getArchiveData(listed.get(0), listed.get(1));
        assertEquals("{\"level\":2}", GameScripts.args(GameScripts.await(from, "onGetArchiveCb(")).get(0));

        from = GameScripts.mark();
        logs = GameScripts.logMark();
        NativeBridge.deleteArchive(created.get(0));
        GameScripts.awaitLog(logs, "删除存档成功");
        NativeBridge.getArchiveList();
        // After deletion, the list reply carries four "0" fields instead of an archive.
        assertEquals(Arrays.asList("0", "0", "0", "0"), GameScripts.args(GameScripts.await(from, "onArchiveListCb(")));
    }

    @Test
    public void aSaveThatCannotBeWrittenLocallyGivesZeros() throws Exception {
        GameScripts.startGame();
        // A directory at the save file's path makes writing that file fail, so create must reply
        // with just two "0" fields.
        new File(NativeBridge.mMainActivity.getFilesDir(), "yuanqu_save.dat").mkdirs();
        int from = GameScripts.mark();
        NativeBridge.createCloudArchive("summary", "name", "data");
        assertEquals(Arrays.asList("0", "0"), GameScripts.args(GameScripts.await(from, "onArchiveListCb(")));
    }
}
