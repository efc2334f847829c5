/*
 * Sets the device clock from server time read over a raw socket. execute connects to the
 * endpoint's host and device port and twice sends a time request, reading a framed reply each
 * time: a 4-byte type, a 4-byte length and a payload unpacked to a time string. It sends a
 * completion message, estimates latency from the two readings, shifts the result by the zone
 * offset, sleeps to the next whole second, and then broadcasts and sets that time. isReady waits
 * up to 5000 ms for the endpoint to be running.
 */
package com.obreria.player.service.scheduled.tasks;

import android.content.Context;
import android.content.Intent;

import com.obreria.constant.MessageType;
import com.obreria.player.data.PlayerContext;
import com.obreria.player.data.ServerEndpoint;
import com.obreria.player.runtime.ServiceLocator;
import com.obreria.player.service.action.ActionTask;
import com.obreria.player.device.DeviceUtils;
import com.obreria.serialization.MessageHelper;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.SneakyThrows;

/**
 * Requests the server time twice over a socket and sets the device clock from it.
 */
@SuppressWarnings("FieldCanBeLocal")
public final class TimeSyncTask extends ActionTask {

    private String logTag = getClass().getSimpleName();

    @Override
    public boolean isReady() {
        final ServerEndpoint se = (ServerEndpoint)
                ServiceLocator.getService(8);
        return se.waitRunning(5000);
    }

    @SneakyThrows
    @Override
    public boolean execute() {
        boolean isSuccess = false;
        Socket socket = null;
        try {
            final ServerEndpoint se = (ServerEndpoint)
                    ServiceLocator.getService(8);
            final PlayerContext pc = (PlayerContext)
                    ServiceLocator.getService(1);
            final String ip = se.getHost();
            final int port = se.getDevicePort();
            socket = new Socket(ip, port);
            // Each blocking read times out after 30 s with an exception, which ends in a false
            // result.
            socket.setSoTimeout(30000);
            final OutputStream out = socket.getOutputStream();
            final InputStream in = socket.getInputStream();
            final String[] datetimeList = new String[2];
            for (int i = 0; i < datetimeList.length; i++) {
                out.write(MessageHelper.pack(MessageType.RequestTime));
                // Integer.SIZE / 8 is 4 bytes, and readInt decodes them in big-endian order.
                byte[]  buf     = new byte[Integer.SIZE / 8];
                for (int k = 0; k < buf.length; k++)
                    buf[k] = (byte) in.read();
                ByteArrayInputStream b = new ByteArrayInputStream(buf);
                DataInputStream d = new DataInputStream(b);
                int type = d.readInt();
                buf = new byte[Integer.SIZE / 8];
                for (int k = 0; k < buf.length; k++)
                    buf[k] = (byte) in.read();
                b = new ByteArrayInputStream(buf);
                d = new DataInputStream(b);
                int length = d.readInt();
                // A reply is accepted only if its type is ResponseTime and its length is between 1
                // and 1048576 bytes, so a bad header never allocates a payload buffer.
                if(length > 1048576 ||
                        MessageType.ResponseTime != type ||
                        length <= 0) {
                    throw new Exception("data error" );
                }
                if (length > 0) {
                    buf = new byte[length];
                    // readFully waits for all the payload bytes and throws EOFException if the
                    // stream ends first.
                    new DataInputStream(in).readFully(buf);
                }
                String datetime = MessageHelper.unpack(buf);
                if (null == datetime) {
                    throw new Exception("data error" );
                } else {
                    datetimeList[i] = datetime;
                }

            }
            // The server is told the exchange is over before closing; the second close in finally
            // has no effect.
            out.write(MessageHelper.pack(MessageType.Completed));
            socket.close();
            // parse reads only the leading date and time in the form "yyyy-MM-dd HH-mm-ss" and
            // ignores any text after it.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
            Date local1 = sdf.parse(datetimeList[0]);
            // The digits after the first '.' are divided by 1000; for example, 250000 yields 250
            // ms.
            int msec1 = Integer.parseInt(datetimeList[0].substring(datetimeList[0].indexOf(".") +
                    1)) / 1000;
            Date local2 = sdf.parse(datetimeList[1]);
            int msec2 = Integer.parseInt(datetimeList[1].substring(datetimeList[1].indexOf(".") +
                    1)) / 1000;
            // Latency is half the gap between the two readings. Readings at T+100 ms and T+300 ms
            // give 100 ms, so the estimate is T+400 ms.
            long latency = (local2.getTime() + msec2 -
                    local1.getTime() - msec1) / 2;
            Date dateTime = new Date(local2.getTime() + msec2 + latency);
            // The offset comes from the first reply only. A server tag of +08:00 with a local raw
            // offset of 0 gives -28,800,000 ms.
            long delta = parseUtcOffset(datetimeList[0]);
            Date localTime = new Date(delta + dateTime.getTime());
            // For example, a time of 7,250 ms gives millisecond 250, second 7,000 and nextSecond
            // 8,000, so the thread sleeps 750 ms.
            long millisecond = localTime.getTime() % 1000L;
            long second = 1000L * (localTime.getTime() / 1000L);
            // wait for the next full second before setting the clock
            Date nextSecond = new Date(second + 1000L);
            Thread.sleep(1000L - millisecond);
            Context c = pc.getContext();
            Intent intent = new Intent("qihang.intent.action.SET_TIME");
            // getYear counts from 1900 and getMonth from 0, hence the +1900 and +1.
            intent.putExtra("time_array", new int[] { nextSecond.getYear() + 1900, nextSecond.getMonth() + 1,
                    nextSecond.getDate(), nextSecond.getHours(),
                    nextSecond.getMinutes(), nextSecond.getSeconds() });
            c.sendBroadcast(intent);
            DeviceUtils.setSystemTime(pc.getContext(), nextSecond);
            log(logTag + ":" + sdf.format(nextSecond));
            isSuccess = true;
        } catch (InterruptedException ex) {
            // Interruption is rethrown instead of being logged, so notifyResult is skipped;
            // @SneakyThrows lets the checked exception leave execute.
            throw ex;
        } catch (Exception ex) {
            super.log("Exception in " + logTag + ":" + ex.toString());
            ex.printStackTrace();
        } finally {
            if (socket != null) {
                try {
                    socket.close();
                } catch (Exception ignored) {
                }
            }
        }
        super.notifyResult(isSuccess);
        return isSuccess;
    }

    /**
     * Difference in milliseconds between the local raw offset and a zone tag
     * like "[+08:00]" in the given time string; 0 if there is none.
     */
    private static long parseUtcOffset(String s) {
        long    delta = 0;
        try {
            Pattern r = Pattern.compile("\\[[+-]{1}\\d{2}:\\d{2}\\]");
            Matcher m = r.matcher(s);
            if(m.find()) {
                String  utc = m.group();
                String  hours = utc.substring(2, 4);
                String  minutes = utc.substring(5, 7);
                String  operator = utc.substring(1, 2);
                // For "[-05:30]" this gives 330 minutes, then 19,800,000 ms, negated to
                // -19,800,000. A local raw offset of 3,600,000 ms then yields 23,400,000. The raw
                // offset excludes any daylight-saving shift.
                delta = Integer.parseInt(hours) * 60 + Integer.parseInt(minutes);
                delta *= 60000;
                if (operator.equals("-") )
                    delta *= -1;
                delta = (long)Calendar.getInstance().getTimeZone().getRawOffset() - delta;
            }
        } catch(Exception exc) { }
        return delta;
    }
}
