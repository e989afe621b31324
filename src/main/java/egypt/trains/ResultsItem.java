/*
 * Holds one train result row: its stations, times, train numbers and display texts, filled in
 * through setters. ResultsActivity uses the depart and arrive times as the duplicate key, and
 * compareTo orders rows by depart time for Collections.sort.
 */
package egypt.trains;

import java.util.Date;

public class ResultsItem implements Comparable {

    private int stationsCount;
    private int stationFrom;
    private int stationTo;
    private String trainNo;
    /**
     * Together with arriveTime, this forms the key ResultsActivity uses to treat two rows as the
     * same result.
     */
    private Date departTime;
    private Date arriveTime;
    private String trolleyType;
    private String trolleyTypeID;
    private String leftText;
    private String rightText;
    private boolean availability;
    private int  trainID;
    /**
     * An empty value makes the row unclickable in ResultsActivity, which reads it before opening
     * details.
     */
    private String trainNumberText;
    private String trainNumberText2;
    private String trolleyTypeText;
    private String minutesText;
    /**
     * Boxed, so it is null until set and can't be unboxed safely before then.
     */
    private Integer workingState;

    public void setStationsCount(int stationsCount) {
        this.stationsCount = stationsCount;
    }

    public void setStationFrom(int stationFrom) {
        this.stationFrom = stationFrom;
    }

    public void setStationTo(int stationTo) {
        this.stationTo = stationTo;
    }

    public void setTrainNo(String trainNo) {
        this.trainNo = trainNo;
    }

    public void setDepartTime(Date departTime) {
        this.departTime = departTime;
    }

    public void setArriveTime(Date arriveTime) {
        this.arriveTime = arriveTime;
    }

    public void setTrolleyType(String trolleyType) {
        this.trolleyType = trolleyType;
    }

    public void setTrolleyTypeID(String trolleyTypeID) {
        this.trolleyTypeID = trolleyTypeID;
    }


    public int getStationsCount() {
        return stationsCount;
    }

    public int getStationFrom() {
        return stationFrom;
    }

    public int getStationTo() {
        return stationTo;
    }

    public String getTrainNo() {
        return trainNo;
    }

    public Date getDepartTime() {
        return departTime;
    }

    public Date getArriveTime() {
        return arriveTime;
    }

    public String getTrolleyType() {
        return trolleyType;
    }

    public String getTrolleyTypeID() {
        return trolleyTypeID;
    }

    public String getTrainNumberText() {
        return trainNumberText;
    }

    public void setTrainNumberText(String trainNumberText) {
        this.trainNumberText = trainNumberText;
    }


    public Integer getWorkingState() {
        return workingState;
    }

    public void setWorkingState(Integer workingState) {
        this.workingState = workingState;
    }

    public String getTrainNumberText2() {
        return trainNumberText2;
    }

    public void setTrainNumberText2(String trainNumberText2) {
        this.trainNumberText2 = trainNumberText2;
    }



    public String getTrolleyTypeText() {
        return trolleyTypeText;
    }

    public void setTrolleyTypeText(String trolleyTypeText) {
        this.trolleyTypeText = trolleyTypeText;
    }

    public String getMinutesText() {
        return minutesText;
    }

    public void setMinutesText(String minutesText) {
        this.minutesText = minutesText;
    }


    public boolean getAvailability() {
        return availability;
    }

    public void setAvailability(boolean availability) {
        this.availability = availability;
    }

    public String getLeftText() {
        return leftText;
    }

    public void setLeftText(String leftText) {
        this.leftText = leftText;
    }

    public String getRightText() {
        return rightText;
    }

    public void setRightText(String rightText) {
        this.rightText = rightText;
    }
    public int getTrainID() {
        return trainID;
    }

    public void setTrainID(int trainID) {
        this.trainID = trainID;
    }

    @Override
    public String toString() {
        // Shows only the train number and the two display texts; times and stations are left out.
        return "[ TrainNumber=" + trainNumberText + ", Left Text=" + leftText + " , Right Text=" + rightText + "]";
    }

    /**
     * Orders rows by depart time alone. It throws if either row's depart time is null or if the
     * argument is not a ResultsItem, which is why ResultsActivity adds its blank row only after
     * sorting.
     */
    @Override
    public int compareTo(Object ri) {
        return departTime.compareTo(((ResultsItem) ri).departTime);
    }

}
