/*
 * Room type converters that store list and object fields as JSON text and Date fields as epoch
 * milliseconds. Each object type has a pair of static methods, one for each direction, and every
 * JSON method creates its own Gson instance. Room applies these converters to the columns of the
 * entities in LocalDB.
 */
package cz.syrerio.app.service.repository.local;

import androidx.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import cz.syrerio.app.service.model.appdata.Advertisement;
import cz.syrerio.app.service.model.appdata.Section;
import cz.syrerio.app.service.model.custom.SeniorPasBranch;
import cz.syrerio.app.service.model.custom.SeniorPasBranches;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;

public class Converters {

    @TypeConverter
    public static ArrayList<Section> sectionsFromString(String value) {
        // The anonymous TypeToken subclass keeps the generic element type at runtime. Without it,
        // Gson would not know to build Section objects and the list elements would come back as
        // generic maps.
        Type listType = new TypeToken<ArrayList<Section>>() {}.getType();
        // Gson returns null for a null or empty input string, so a missing column value becomes a
        // null list, not an empty one.
        return new Gson().fromJson(value, listType);
    }

    @TypeConverter
    public static String stringFromSections(ArrayList<Section> sections) {
        // Gson writes a null list as the text "null", which reads back as null through
        // sectionsFromString.
        return new Gson().toJson(sections);
    }

    @TypeConverter
    public static Advertisement advertisementFromString(String value) {
        // A TypeToken is not needed for a non-generic class, but it keeps every reader in the same
        // shape.
        Type type = new TypeToken<Advertisement>() {}.getType();
        return new Gson().fromJson(value, type);
    }

    @TypeConverter
    public static String stringFromAdvertisement(Advertisement advertisement) {
        return new Gson().toJson(advertisement);
    }

    @TypeConverter
    public static ArrayList<String> stringsFromString(String value) {
        Type listType = new TypeToken<ArrayList<String>>() {}.getType();
        return new Gson().fromJson(value, listType);
    }

    @TypeConverter
    public static String stringFromStrings(ArrayList<String> strings) {
        return new Gson().toJson(strings);
    }

    @TypeConverter
    public static ArrayList<Advertisement> advertisementsFromString(String value) {
        Type listType = new TypeToken<ArrayList<Advertisement>>() {}.getType();
        return new Gson().fromJson(value, listType);
    }

    @TypeConverter
    public static String stringFromAdvertisements(ArrayList<Advertisement> advertisements) {
        return new Gson().toJson(advertisements);
    }

    @TypeConverter
    public static SeniorPasBranches seniorPasBranchesFromString(String value) {
        Type type = new TypeToken<SeniorPasBranches>() {}.getType();
        // A malformed JSON column makes Gson throw at read time instead of returning null.
        return new Gson().fromJson(value, type);
    }

    @TypeConverter
    public static String stringFromSeniorPasBranches(SeniorPasBranches seniorPasBranches) {
        return new Gson().toJson(seniorPasBranches);
    }

    @TypeConverter
    public static ArrayList<SeniorPasBranch> seniorPasBranchListFromString(String value) {
        Type listType = new TypeToken<ArrayList<SeniorPasBranch>>() {}.getType();
        return new Gson().fromJson(value, listType);
    }

    @TypeConverter
    public static String stringFromSeniorPasBranchList(ArrayList<SeniorPasBranch> branches) {
        return new Gson().toJson(branches);
    }

    @TypeConverter
    public static Date toDate(Long dateLong) {
        // The boxed Long lets a NULL INTEGER column become a null Date; for example, 1000 becomes
        // one second after the epoch.
        return dateLong == null ? null : new Date(dateLong);
    }

    @TypeConverter
    public static Long fromDate(Date date) {
        // getTime gives milliseconds since the epoch, and this is the form written to INTEGER
        // columns such as validTo.
        return date == null ? null : date.getTime();
    }
}
