package com.pelnonix.schoolinfocore.model.dto.v2;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.infrastructure.ShareDialogFactory;
import com.pelnonix.schoolinfocore.util.DateTimeUtils;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.view.SiaCell;

import java.util.List;

import org.joda.time.DateTime;

/**
 * A calendar event. intervalStr is the date and time range as the server formats it for display.
 * The location coordinates are null when the event has no map position.
 */
public class EventDataNode extends DataNode implements ShareDialogFactory.ICanBeShared {
    private String name;
    private DateTime start;
    private DateTime end;
    private String intervalStr;
    private String location;
    private Double locationLat;
    private Double locationLon;
    private String descriptionHtml;
    private boolean openLinksInBrowser;
    private String iCalUrl;

    public String getName() {
        return name;
    }

    /**
     * In the device's time zone, so that the day, month and hour fields read from it are local.
     */
    public DateTime getStart() {
        return DateTimeUtils.convertServerTimeToLocal(start);
    }

    public DateTime getEnd() {
        return DateTimeUtils.convertServerTimeToLocal(end);
    }

    public String getIntervalStr() {
        return intervalStr;
    }

    public String getLocation() {
        return location;
    }

    public Double getLocationLat() {
        return locationLat;
    }

    public Double getLocationLon() {
        return locationLon;
    }

    public String getDescriptionHtml() {
        return descriptionHtml;
    }

    public boolean isOpenLinksInBrowser() {
        return openLinksInBrowser;
    }

    public String getICalUrl() {
        return iCalUrl;
    }

    @Override
    public List getChildren() {
        return null;
    }

    /**
     * Shared as the name, the time range and the place, one per line.
     */
    @Override
    public String getShareSubject() {
        return name;
    }

    @Override
    public String getShareBody() {
        String body = name;
        if (!StringUtils.isNullOrEmpty(intervalStr))
            body += "\n" + intervalStr;
        if (!StringUtils.isNullOrEmpty(location))
            body += "\n@" + location;
        return body;
    }

    @Override
    public int getShareDialogTitleId() {
        return R.string.menu_share;
    }

    @Override
    public String getShareLink() {
        return null;
    }

    @Override
    public void bindToSIACellImpl(SiaCell cell) {
        cell.setBodyHeaderText(name, 1);
        cell.setBodyText(intervalStr);
        if (!StringUtils.isNullOrEmpty(location))
            cell.setBottomText(location);
    }

    /**
     * Lists are sorted by name.
     */
    @Override
    public String getSortProperty() {
        return name;
    }

    /**
     * Adds the start and end times to the base fields, so a moved event is treated as changed.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        EventDataNode that = (EventDataNode) o;

        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (start != null ? !start.equals(that.start) : that.start != null) return false;
        return end != null ? end.equals(that.end) : that.end == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (start != null ? start.hashCode() : 0);
        result = 31 * result + (end != null ? end.hashCode() : 0);
        return result;
    }
}
