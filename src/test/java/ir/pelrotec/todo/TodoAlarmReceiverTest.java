/*
 * Robolectric tests drive the due-alarm receiver by broadcasting intents to the app's package,
 * draining the main looper, and reading back the active notifications sorted by their when time.
 * Before each test, the @Before hook grants notification permission. The tests check the channel
 * id and its high importance, the title and body text, and that the content intent opens
 * MainActivity. They also check the fallback text for empty or missing task text, that another
 * action or denied permission posts nothing, and that a repeated alarm leaves one notification.
 */
package ir.pelrotec.todo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import java.util.Arrays;
import java.util.Comparator;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TodoAlarmReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = app.getSystemService(NotificationManager.class);

    @Before
    public void grantPermission() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    // Sends the alarm to the app's package, as the system does, and returns what is shown.
    private Notification[] alarm(Intent intent, String taskText, long dueMillis) {
        intent.setPackage(app.getPackageName()).putExtra("due_millis", dueMillis);
        // A null taskText leaves the extra absent rather than empty, so a missing extra is tested
        // apart from an empty string.
        app.sendBroadcast(taskText == null ? intent : intent.putExtra("task_text", taskText));
        // The broadcast is delivered on the main looper, so it must be idled before the
        // notifications are read.
        shadowOf(Looper.getMainLooper()).idle();
        // Sorting by when makes the order fixed: with alarms at 1000 and 2000, index 0 is the
        // first alarm.
        return Arrays.stream(manager.getActiveNotifications()).map(n -> n.getNotification())
                .sorted(Comparator.comparingLong(n -> n.when)).toArray(Notification[]::new);
    }

    private Notification[] alarm(String taskText, long dueMillis) {
        return alarm(new Intent("ir.pelrotec.todo.ACTION_DUE_ALARM"), taskText, dueMillis);
    }

    private static String body(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void dueAlarmsPostNotificationsThatOpenMainActivity() throws Exception {
        alarm("Buy milk", 1000);
        Notification[] posted = alarm("Call Sara", 2000);

        assertEquals(2, posted.length);
        assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.getNotificationChannel("todo_due_alarms").getImportance());
        String[] tasks = {"Buy milk", "Call Sara"};
        for (int i = 0; i < 2; i++) {
            assertEquals("todo_due_alarms", posted[i].getChannelId());
            assertEquals("Task due", posted[i].extras.getString(Notification.EXTRA_TITLE));
            assertEquals("Time for: " + tasks[i], body(posted[i]));
            // For i=0 this expects 1000 and for i=1 it expects 2000, the due times passed in
            // above.
            assertEquals(1000 * (i + 1), posted[i].when);

            // Sending the content intent and idling records the started activity. That intent is
            // then built and set up to confirm MainActivity launches with an action bar.
            posted[i].contentIntent.send();
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app).getNextStartedActivity();
            assertNotNull(Robolectric.buildActivity(MainActivity.class, started).setup().get().getActionBar());
            assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void emptyOrMissingTaskTextUsesDefaultTitle() {
        alarm("", 1000);
        Notification[] posted = alarm(null, 2000);
        assertEquals(2, posted.length);
        for (Notification n : posted) assertEquals("Time for: Untitled task", body(n));
    }

    @Test
    public void nothingIsPostedForAnotherActionOrWithoutPermission() {
        // An explicit intent passes the manifest's filter, so the receiver itself must drop it.
        Intent other = new Intent("ir.pelrotec.todo.OTHER").setClass(app, TodoAlarmReceiver.class);
        assertEquals(0, alarm(other, "Buy milk", 1000).length);
        // The alarm that follows is otherwise valid, so this shows that the permission check alone
        // stops the post.
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        assertEquals(0, alarm("Buy milk", 1000).length);
    }

    @Test
    public void sameTimeAndTextTwiceLeavesOneNotification() {
        alarm("Buy milk", 1000);
        // A second alarm with the same time and text must not add a second active notification.
        assertEquals(1, alarm("Buy milk", 1000).length);
    }
}
