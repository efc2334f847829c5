package com.obreria.serialization;

import com.google.gson.o;
import com.google.gson.p;
import com.google.gson.q;
import com.google.gson.t;
import com.google.gson.u;
import com.google.gson.v;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UtilDateTypeAdapter implements p<Date>, v<Date> {
    @Override
    public Date deserialize(q element, Type arg1, o arg2) {
        String s = element.g().b();

        Pattern pattern = Pattern.compile("\\d+");
        Matcher matcher = pattern.matcher(s);

        String ts = "0";
        if (matcher.find()) {
            ts = matcher.group();
        }

        String tz = "+0800"; // GMT+8
        if (matcher.find()) {
            tz = "+" + matcher.group();
        }

        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT" + tz));
        calendar.setTimeInMillis(Long.parseLong(ts));
        Date date = calendar.getTime();
        return date;
    }

    @Override
    public q serialize(Date obj, Type arg1, u arg2) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(obj);

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("Z");
        String timezone = simpleDateFormat.format(obj);
        String dateFormatAsString = "/Date(" + obj.getTime() + timezone + ")/";
        return new t(dateFormatAsString);
    }
}
