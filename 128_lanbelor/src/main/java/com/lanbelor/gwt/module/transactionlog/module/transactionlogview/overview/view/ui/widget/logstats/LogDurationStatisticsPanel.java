/*
 * Turns a transaction-log distinct-value response into ten display strings of duration statistics
 * and hands them to a view. Construction and every update first fill the view with dash
 * placeholders. setDurationStatistics then looks for the DUR field, collects its named items,
 * derives throughput and average, and formats each value through toTimeUnitString, formatNumber
 * and cutFloatString before pushing all ten strings to the view in one call. The array and string
 * conversion helpers are public but are not used on that path.
 */
package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.logstats;

import com.lanbelor.ehr.base.plugin.transactionlog.data.TLDistinctRsp;
import com.lanbelor.gwt.application.SpiritGwtApplicationAccess;
import com.lanbelor.gwt.gui.client.widget.spiritwidgetcomposite.SpiritCompositeView;
import com.lanbelor.gwt.gui.client.widget.spiritwidgetcomposite.SpiritWidgetComposite;
import com.lanbelor.translog.query.obj.STLDistinct;
import com.lanbelor.translog.query.obj.STLDistinctItem;
import com.lanbelor.translog.query.obj.STLDistinctRsp;

import java.util.ArrayList;
import java.util.Date;

public class LogDurationStatisticsPanel extends
    SpiritWidgetComposite<LogDurationStatisticsPanel.LogDurationStatisticsPanelView> {

  /**
   * Placeholder shown in every statistic slot before data arrives and when the response has no DUR
   * field; throughput also keeps it when the elapsed time is not positive.
   */
  protected static final String TEXT_DEFAULT_VALUE = "-";

  /**
   * Interface for views.
   */
  public interface LogDurationStatisticsPanelView extends
      SpiritCompositeView<LogDurationStatisticsPanel> {

    /**
     * Receives ten already formatted strings in a fixed order. The panel does all number
     * formatting, so implementations only display them.
     */
    public void setDurationStatistics(String analyzedLogs, String totalDuration,
        String messagesPerSecond, String minimum, String maximum, String average,
        String percentage25, String percentage50, String percentage75, String percentage90);

  }

  /**
   * Default constructor.
   */
  public LogDurationStatisticsPanel() {
    // Uses the UiBinder view implementation, which creates its own resources.
    this(new LogDurationStatisticsPanelViewImpl());
  }

  /**
   * Special constructor.
   * 
   * @param view
   */
  public LogDurationStatisticsPanel(LogDurationStatisticsPanelView view) {
    super(view);
    // Shows dashes at once, so the view never displays empty spans before the first response.
    this.setDefaultValues();
  }

  protected void setDefaultValues() {
    this.view.setDurationStatistics(LogDurationStatisticsPanel.TEXT_DEFAULT_VALUE,
        LogDurationStatisticsPanel.TEXT_DEFAULT_VALUE, LogDurationStatisticsPanel.TEXT_DEFAULT_VALUE,
        LogDurationStatisticsPanel.TEXT_DEFAULT_VALUE, LogDurationStatisticsPanel.TEXT_DEFAULT_VALUE,
        LogDurationStatisticsPanel.TEXT_DEFAULT_VALUE, LogDurationStatisticsPanel.TEXT_DEFAULT_VALUE,
        LogDurationStatisticsPanel.TEXT_DEFAULT_VALUE, LogDurationStatisticsPanel.TEXT_DEFAULT_VALUE,
        LogDurationStatisticsPanel.TEXT_DEFAULT_VALUE);
  }

  /**
   * Resets to dashes first, so statistics from a previous response never linger when this response
   * lacks a DUR field. dateFrom must not be null, because its time is read directly.
   */
  public void setDurationStatistics(TLDistinctRsp result, Date dateFrom) {
  this.setDefaultValues();
    // Elapsed milliseconds from dateFrom to the client's current time; this is used only for the
    // throughput figure.
    long dateDifference = new Date().getTime() - dateFrom.getTime();
    
    // Get the data object:
    STLDistinctRsp rsp = result.getData();
    for (int i = 0; i < rsp.getFields().size(); i++) {
      STLDistinct currentDistinctValue = rsp.getFields().get(i);
      SpiritGwtApplicationAccess.get().log().debug("setLogStats-CurrentDistinctField: " + currentDistinctValue.getField());
      // Only the field named DUR carries duration statistics. If several DUR fields appear, each
      // one overwrites the view and the last one wins.
      if (currentDistinctValue.getField().equals("DUR")) {
        ArrayList<STLDistinctItem> items = currentDistinctValue.getItems();

        // Each statistic defaults to zero, so a missing item shows as 0.ms rather than a dash.
        long max = 0, min = 0, total = 0, count = 0;
        long p25 = 0, p50 = 0, p75 = 0, p90 = 0;
        // Each item's value names the statistic and its count carries the number. Unrecognised
        // names are ignored, and a repeated name keeps the later count.
        for (STLDistinctItem currentDistinctItem : items) {
          if (currentDistinctItem.getValue().equals("MIN"))
            min = currentDistinctItem.getCount();
          else
            if (currentDistinctItem.getValue().equals("MAX"))
              max = currentDistinctItem.getCount();
            else
              if (currentDistinctItem.getValue().equals("TOTAL"))
                total = currentDistinctItem.getCount();
              else
                if (currentDistinctItem.getValue().equals("COUNT"))
                  count = currentDistinctItem.getCount();
                else
                  if (currentDistinctItem.getValue().equals("P_25"))
                    p25 = currentDistinctItem.getCount();
                  else
                    if (currentDistinctItem.getValue().equals("P_50"))
                      p50 = currentDistinctItem.getCount();
                    else
                      if (currentDistinctItem.getValue().equals("P_75"))
                        p75 = currentDistinctItem.getCount();
                      else
                        if (currentDistinctItem.getValue().equals("P_90"))
                          p90 = currentDistinctItem.getCount();
        }

        String msgPSec = TEXT_DEFAULT_VALUE;
        if (dateDifference > 0) {
          // Divides count by the elapsed seconds, then truncates to two decimals by multiplying by
          // 100, casting to long and dividing by 100. For example, 500 messages over 200000 ms
          // gives 2.5, shown as ~2.5 msg/sec.
          msgPSec = cutFloatString("" + ((long) (count / ((float) dateDifference / 1000) * 100) / 100.0F));
          msgPSec = "~" + msgPSec + " msg/sec";
        }

        // Groups the count with dots, so 1234567 becomes 1.234.567.
        String analyzedLogs = formatNumber("" + count);
        String totalDuration = this.toTimeUnitString(total);
        String messagesPerSecond = msgPSec;
        String minimum = this.toTimeUnitString(min);
        String maximum = this.toTimeUnitString(max);
        // The division is done in float, so a count of zero does not throw an ArithmeticException.
        // The float result is cast back to whole milliseconds.
        String average = this.toTimeUnitString((long)((float)total / (float)count));
        // Percentiles carry a tilde prefix, like the throughput figure.
        String percentage25 = "~" + this.toTimeUnitString(p25);
        String percentage50 = "~" + this.toTimeUnitString(p50);
        String percentage75 = "~" + this.toTimeUnitString(p75);
        String percentage90 = "~" + this.toTimeUnitString(p90);

        this.view.setDurationStatistics(analyzedLogs, totalDuration, messagesPerSecond, minimum,
            maximum, average, percentage25, percentage50, percentage75, percentage90);
      }
    }
  }

  /**
   * Joins the elements with a comma.
   */
  public String array2Str(Object[] arr) {
    return array2Str(arr, ",");
  }

  /**
   * Puts delim between elements but not after the last one. For example, {a, b, c} gives a,b,c, an
   * empty array gives an empty string, and null elements print as null.
   */
  public String array2Str(Object[] arr, String delim) {
    // Default:
    if (arr == null)
      return "";

    // Otherwise:
    StringBuffer s = new StringBuffer();
    for (int i = 0; i < arr.length; i++) {
      if (i < arr.length - 1)
        s.append(arr[i] + delim);
      else
        s.append("" + arr[i]);

    }

    return s.toString();
  }

  public String[] str2Array(String str) {
    return str.split(",");
  }

  public String[] str2Array(String str, String delim) {
    // String.split treats delim as a regular expression, so characters such as . or | must be
    // escaped. Trailing empty pieces are dropped.
    return str.split(delim);
  }

  /**
   * Treats value as milliseconds and picks the largest unit it has reached, keeping at most two
   * decimals. For example, 500 gives 500.ms, 1500 gives 1.5.sec and 90000 gives 1.5.min.
   */
  public String toTimeUnitString(long value) {
    if (value < 1000) {
      return value + ".ms";
    } else if (value < 1000 * 60) {
      return cutFloatString("" + value / 1000.0F) + ".sec";
    } else if (value < 1000 * 60 * 60) {
      return cutFloatString("" + (value / 60000.0F)) + ".min";
    } else if (value < 1000 * 60 * 60 * 24) {
      return cutFloatString("" + (value / 3600000.0F)) + ".hour";
    } else {
      return cutFloatString("" + (value / 86400000.0F)) + ".day";
    }
  }

  /**
   * Walks the digits from the right and inserts a dot after every third one unless it is the
   * leading digit. So 123 stays 123, and 1234 becomes 1.234.
   */
  public String formatNumber(String s) {
    char[] chars = s.toCharArray();
    String ss = "";
    int c = 0;
    for (int i = chars.length - 1; i >= 0; i--) {
      c++;
      ss = chars[i] + ss;
      if ((c == 3) && (i != 0)) {
        ss = "." + ss;
        c = 0;
      }
    }
    return ss;
  }

  /**
   * Keeps at most two characters after the first dot and truncates without rounding. For example,
   * 2.56789 gives 2.56, while 2.5 is returned unchanged.
   */
  public String cutFloatString(String s) {
    int i = s.indexOf(".");
    if (s.length() > i + 3)
      return s.substring(0, i + 3);
    else
      return s;
  }

}
