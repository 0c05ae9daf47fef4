package notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.text.Html;

import androidx.core.app.j_2;

import model.NotificationModel;

public class NotificationBuilder {
    private final NotificationManager manager;
    private final Context context;

    public NotificationBuilder(Context context, NotificationManager manager) {
        this.context = context;
        this.manager = manager;
    }

    /**
     * On API 26 and later, sound, lights and vibration come from the channel. Registering an
     * existing channel id does not change those settings, so the first model registered under an
     * id fixes them.
     */
    private void ensureChannel(NotificationModel b) {
        int im = b.getImportance();
        RunLog.mark();
        NotificationChannel c;
        c = ChannelFactory.createChannel(
                b.getChannelId(),
                b.getChannelName(),
                im
        );
        c.enableLights(true);
        AudioAttributes aa = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .build();
        c.enableLights(true);
        // A color of 0 means none was given, so red is used.
        c.setLightColor(b.getColor() == 0 ? Color.RED : b.getColor());
        // Any nonzero vibrate value enables vibration here. The pattern waits 1000 ms, then
        // vibrates for 1000 ms.
        if (b.getVibrate() != 0) {
            c.enableVibration(true);
            c.setVibrationPattern(new long[]{1_000, 1_000});
        }
        c.setSound(b.getSoundUri(), aa);
        manager.createNotificationChannel(c);
    }

    /**
     * Expanded style showing the picture. HTML in the body is reduced to plain text.
     */
    private j_2.b_2 bigPictureStyle(
            String title,
            String body,
            Bitmap pic) {
        j_2.b_2 s = new j_2.b_2();
        s.j(title);
        s.k(Html.fromHtml(body).toString());
        s.i(pic);
        return s;
    }

    /**
     * The channel has to exist before a notification is posted on it, so it is created first.
     */
    private j_2.e_2 buildOreo(NotificationModel b) {
        ensureChannel(b);

        j_2.e_2 n = new j_2.e_2(context, b.getChannelId())
                .k(b.getTitle())
                .u(b.getSubText())
                .s(b.getContentInfo())
                .v(b.getSoundUri())
                .i(b.getLargeIcon())
                .A(System.currentTimeMillis())
                .f(true)
                .p(
                        b.getColor() == 0 ? Color.RED : b.getColor(),
                        3000, 3000)
                .o(b.getCategory())
                .j(Html.fromHtml(b.getBody()).toString());

        // Here only a value of exactly 1 sets the pattern.
        if (b.getVibrate() == 1)
            n.y(new long[]{1_000, 1_000});

        // Without a big picture, the full body is shown in big-text style.
        if (b.getBigPicture() == null)
            n.w(bigTextStyle(b.getBody()));
        else
            n.w(bigPictureStyle(
                    b.getTitle(),
                    b.getBody(),
                    b.getBigPicture()
            ));

        return n;
    }

    /**
     * Used below API 26. No channel is created, and the compat builder ignores the channel id on
     * those versions.
     */
    private j_2.e_2 buildLegacy(NotificationModel b) {
        j_2.e_2 n = new j_2.e_2(context, b.getChannelId())
                .k(b.getTitle())
                .u(b.getSubText())
                .s(b.getContentInfo())
                .v(b.getSoundUri())
                .i(b.getLargeIcon())
                .A(System.currentTimeMillis())
                .f(true)
                .p(
                        b.getColor() == 0 ? Color.RED : b.getColor(),
                        3000, 3000)
                .o(b.getCategory())
                .j(Html.fromHtml(b.getBody()).toString());

        if (b.getVibrate() == 1)
            n.y(new long[]{1_000, 1_000});

        if (b.getBigPicture() == null)
            n.w(bigTextStyle(b.getBody()));
        else
            n.w(bigPictureStyle(
                    b.getTitle(),
                    b.getBody(),
                    b.getBigPicture()
            ));

        return n;
    }

    private j_2.f_2 bigTextStyle(String body) {
        j_2.f_2 s = new j_2.f_2();
        s.h(Html.fromHtml(body).toString());
        return s;
    }

    /**
     * Only API 26 and later take the path that touches NotificationChannel.
     */
    public j_2.e_2 createBuilder(NotificationModel b) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
            return buildOreo(b);
        return buildLegacy(b);
    }
}
