package cz.syrerio.app.photoreporter.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import cz.syrerio.app.R;

/**
 * One photo report: the photo, where it was taken, what the user wrote and where it is sent.
 */
public class Report {

    private static final String DATE_FORMAT = "dd.MM.yyyy HH:mm";

    private Bitmap mBitmap;
    private Location mLocation;
    /**
     * Starts empty, not null, so the address line and the photo band have a value before an
     * address is found or typed.
     */
    private String mAddress = "";
    /** True once the user started typing the address instead of taking the found one. */
    private boolean mWrittenAddress;
    private String mDescription;
    private File mFile;
    private Date mDate;
    private String mEmailRecipient;
    private String mEmailSubject;

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public Location getLocation() {
        return mLocation;
    }

    public void setLocation(Location location) {
        mLocation = location;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        mAddress = address;
    }

    public void setWrittenAddress(boolean writtenAddress) {
        mWrittenAddress = writtenAddress;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public File getFile() {
        return mFile;
    }

    public void setFile(File file) {
        mFile = file;
    }

    public void setDate(Date date) {
        mDate = date;
    }

    /** The report date as dd.MM.yyyy HH:mm, as it appears in the e-mail and on the photo. */
    public String getFormattedDate() {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe.
        // setDate must be called first; a null date has no fallback.
        return new SimpleDateFormat(DATE_FORMAT, Locale.getDefault()).format(mDate);
    }

    public String getEmailRecipient() {
        return mEmailRecipient;
    }

    public void setEmailRecipient(String emailRecipient) {
        mEmailRecipient = emailRecipient;
    }

    public String getEmailSubject() {
        return mEmailSubject;
    }

    public void setEmailSubject(String emailSubject) {
        mEmailSubject = emailSubject;
    }

    /**
     * The e-mail body: description, address (saying whether the user wrote it), position when a
     * location is known, and date, one per line.
     */
    public String getReport(Context context) {
        StringBuilder report = new StringBuilder();
        report.append(context.getString(R.string.report_description, mDescription)).append('\n');
        // The flag only chooses the wording of the line. The address text comes from the same
        // field either way.
        report.append(context.getString(mWrittenAddress ? R.string.report_address_written : R.string.report_address_found, mAddress)).append('\n');
        if (mLocation != null) {
            // Locale.US keeps a dot as the decimal mark. Six decimals are about 0.1 m of latitude,
            // e.g. "50.087451, 14.420671".
            String position = String.format(Locale.US, "%.6f, %.6f", mLocation.getLatitude(), mLocation.getLongitude());
            report.append(context.getString(R.string.report_position, position)).append('\n');
        }
        // The date is the last line and has no trailing newline.
        report.append(context.getString(R.string.report_date, getFormattedDate()));
        return report.toString();
    }
}
