/*
 * Gson adapter that writes a Date as "/Date(<millis><zone>)/", where the zone comes from the "Z"
 * pattern in the default time zone (e.g. "/Date(1000+0800)/"), and reads that form back. Reading
 * takes the first signed integer run as epoch milliseconds and the second as the zone digits,
 * falling back to epoch 0 and +0800 when either is missing.
 */
package com.obreria.serialization;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UtilDateTypeAdapter implements JsonDeserializer<Date>, JsonSerializer<Date> {
    @Override
    public Date deserialize(JsonElement element, Type typeOfT, JsonDeserializationContext context) {
        String s = element.getAsJsonPrimitive().getAsString();

        // Matches runs of digits with an optional leading minus sign. In "/Date(1000+0800)/" the
        // first find yields 1000 and the second yields 0800.
        Pattern pattern = Pattern.compile("-?\\d+");
        Matcher matcher = pattern.matcher(s);

        String ts = "0";
        if (matcher.find()) {
            ts = matcher.group();
        }

        String tz = "+0800"; // GMT+8
        if (matcher.find()) {
            // The plus sign is not part of the match, so it is prepended again before building the
            // zone ID.
            tz = "+" + matcher.group();
        }

        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT" + tz));
        calendar.setTimeInMillis(Long.parseLong(ts));
        return calendar.getTime();
    }

    @Override
    public JsonElement serialize(Date obj, Type typeOfSrc, JsonSerializationContext context) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(obj);

        // The "Z" pattern renders the offset of the default zone as a sign and four digits, such
        // as +0800.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("Z");
        String timezone = simpleDateFormat.format(obj);
        String dateFormatAsString = "/Date(" + obj.getTime() + timezone + ")/";
        return new JsonPrimitive(dateFormatAsString);
    }
}
