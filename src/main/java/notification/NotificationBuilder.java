/*
 * Converts a NotificationModel into a NotificationCompat.Builder. createBuilder chooses by SDK
 * level. On API 26 and up, buildOreo first registers a channel from the model's id, name,
 * importance, colour, vibration and sound. Below that, buildLegacy builds the same builder without
 * a channel. Both set identical fields, strip HTML from the body, and use a big-picture style when
 * an image exists, otherwise big text.
 */
package notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.text.Html;

import androidx.core.app.NotificationCompat;

import model.NotificationModel;
import res.DrawableRes;

public class NotificationBuilder {
    private final NotificationManager manager;
    private final Context context;

    public NotificationBuilder(Context context, NotificationManager manager) {
        this.context = context;
        this.manager = manager;
    }

    private void ensureChannel(NotificationModel b) {
        ChannelLog.mark();
        NotificationChannel c = ChannelFactory.createChannel(
                b.getChannelId(),
                b.getChannelName(),
                b.getImportance()
        );
        c.enableLights(true);
        AudioAttributes aa = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .build();
        // A colour of 0 means unset, so the light falls back to red.
        c.setLightColor(b.getColor() == 0 ? Color.RED : b.getColor());
        // The channel vibrates for any non-zero value, while the builders vibrate only when the
        // value is exactly 1.
        if (b.getVibrate() != 0) {
            c.enableVibration(true);
            // The pattern starts with a delay: wait 1000 ms, then vibrate 1000 ms.
            c.setVibrationPattern(new long[]{1_000, 1_000});
        }
        // Once a channel exists, its sound, vibration and lights cannot be changed by the app.
        // Re-creating it with the same id keeps the first settings.
        c.setSound(b.getSoundUri(), aa);
        manager.createNotificationChannel(c);
    }

    private NotificationCompat.BigPictureStyle bigPictureStyle(
            String title,
            String body,
            Bitmap pic) {
        NotificationCompat.BigPictureStyle s = new NotificationCompat.BigPictureStyle();
        s.setBigContentTitle(title);
        // Html.fromHtml parses the markup and toString keeps only the text, so tags never reach
        // the notification.
        s.setSummaryText(Html.fromHtml(body).toString());
        s.bigPicture(pic);
        return s;
    }

    private NotificationCompat.Builder buildOreo(NotificationModel b) {
        ensureChannel(b);

        // On API 26 and up, the channel's sound, lights and vibration govern. The builder's
        // setSound, setLights and setVibrate mainly matter on older versions. Lights are on 3000
        // ms, off 3000 ms.
        NotificationCompat.Builder n = new NotificationCompat.Builder(context, b.getChannelId())
                .setSmallIcon(DrawableRes.ic_notification)
                .setContentIntent(b.getIntent())
                .setContentTitle(b.getTitle())
                .setSubText(b.getSubText())
                .setContentInfo(b.getContentInfo())
                .setSound(b.getSoundUri())
                .setLargeIcon(b.getLargeIcon())
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setLights(
                        b.getColor() == 0 ? Color.RED : b.getColor(),
                        3000, 3000)
                .setCategory(b.getCategory())
                .setContentText(Html.fromHtml(b.getBody()).toString());

        if (b.getVibrate() == 1)
            n.setVibrate(new long[]{1_000, 1_000});

        // The style is chosen only by whether a big picture was loaded.
        if (b.getBigPicture() == null)
            n.setStyle(bigTextStyle(b.getBody()));
        else
            n.setStyle(bigPictureStyle(
                    b.getTitle(),
                    b.getBody(),
                    b.getBigPicture()
            ));

        return n;
    }

    private NotificationCompat.Builder buildLegacy(NotificationModel b) {
        // NotificationCompat ignores the channel id below API 26, so passing it here is harmless.
        NotificationCompat.Builder n = new NotificationCompat.Builder(context, b.getChannelId())
                .setSmallIcon(DrawableRes.ic_notification)
                .setContentIntent(b.getIntent())
                .setContentTitle(b.getTitle())
                .setSubText(b.getSubText())
                .setContentInfo(b.getContentInfo())
                .setSound(b.getSoundUri())
                .setLargeIcon(b.getLargeIcon())
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setLights(
                        b.getColor() == 0 ? Color.RED : b.getColor(),
                        3000, 3000)
                .setCategory(b.getCategory())
                .setContentText(Html.fromHtml(b.getBody()).toString());

        if (b.getVibrate() == 1)
            n.setVibrate(new long[]{1_000, 1_000});

        if (b.getBigPicture() == null)
            n.setStyle(bigTextStyle(b.getBody()));
        else
            n.setStyle(bigPictureStyle(
                    b.getTitle(),
                    b.getBody(),
                    b.getBigPicture()
            ));

        return n;
    }

    private NotificationCompat.BigTextStyle bigTextStyle(String body) {
        NotificationCompat.BigTextStyle s = new NotificationCompat.BigTextStyle();
        s.bigText(Html.fromHtml(body).toString());
        return s;
    }

    public NotificationCompat.Builder createBuilder(NotificationModel b) {
        // VERSION_CODES.O is API 26, the level where channels became mandatory.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
            return buildOreo(b);
        return buildLegacy(b);
    }
}
