/*
 * Turns a due-alarm broadcast into a high-priority notification for one task. onReceive drops
 * broadcasts with the wrong action. It reads the task text and due time from extras. On Android 13
 * and later it stops if notification permission is missing. It then makes sure the channel exists
 * before building and posting. notificationId feeds both the tap intent's request code and the
 * notify id, so each due-time and text pair gets its own notification and tap target.
 */
package ir.pelrotec.todo;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

public class TodoAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) return;
        if (!"ir.pelrotec.todo.ACTION_DUE_ALARM".equals(intent.getAction())) return;

        String taskText = TodoAlarmScheduler.safeString(intent.getStringExtra("task_text"));
        String dueAt = TodoAlarmScheduler.safeString(intent.getStringExtra("due_at"));
        // A missing due_millis extra falls back to the moment of receipt.
        long dueMillis = intent.getLongExtra("due_millis", System.currentTimeMillis());

        if (taskText.isEmpty()) taskText = context.getString(R.string.due_alarm_default_task_title);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Without this permission on Android 13 and later the alarm is dropped silently, with
            // no fallback.
            if (context.checkSelfPermission("android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) return;

        // On Android 8 and later a notification posted to a channel that was never created is not
        // shown, so this must run before notify.
        ensureChannel(context, manager);

        Intent open = new Intent(context, MainActivity.class);
        open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A distinct request code per task keeps separate PendingIntents even though every open
        // intent is identical. FLAG_IMMUTABLE is needed because Android 12 and later require an
        // explicit mutability flag.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context,
                notificationId(dueMillis, taskText),
                open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        String title = context.getString(R.string.due_alarm_notification_title);
        String body = context.getString(R.string.due_alarm_notification_body, taskText);

        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(context, "todo_due_alarms");
        } else {
            builder = new Notification.Builder(context);
        }

        // setWhen shows the current time when dueMillis is zero or negative. Priority and defaults
        // only take effect before Android 8, where the channel's importance is used instead.
        builder
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(body)
                .setStyle(new Notification.BigTextStyle().bigText(body))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setWhen(dueMillis > 0 ? dueMillis : System.currentTimeMillis())
                .setShowWhen(true)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                .setPriority(Notification.PRIORITY_HIGH)
                .setCategory(Notification.CATEGORY_ALARM);

        // Re-firing the same task and time replaces the earlier notification instead of stacking a
        // new one.
        manager.notify(notificationId(dueMillis, taskText), builder.build());
    }

    private static void ensureChannel(Context context, NotificationManager manager) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        // Once the channel is registered, its name, description and vibration are not set again
        // here.
        NotificationChannel existing = manager.getNotificationChannel("todo_due_alarms");
        if (existing != null) return;

        NotificationChannel channel = new NotificationChannel(
                "todo_due_alarms",
                context.getString(R.string.due_alarm_channel_name),
                NotificationManager.IMPORTANCE_HIGH
        );
        channel.setDescription(context.getString(R.string.due_alarm_channel_description));
        channel.enableVibration(true);
        manager.createNotificationChannel(channel);
    }

    // Derives a stable, non-negative id from the due time and task text.
    private static int notificationId(long dueMillis, String taskText) {
        String raw = String.valueOf(dueMillis) + "|" + TodoAlarmScheduler.safeString(taskText);
        int hash = raw.hashCode();
        if (hash == 0) hash = 2025;
        // Masking clears the sign bit, so a hash of -5 becomes 2147483643.
        return hash & Integer.MAX_VALUE;
    }
}
