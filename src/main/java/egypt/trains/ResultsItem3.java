package egypt.trains;

import java.util.Date;

/**
 * One stop of a train's route: the station as headline, the times as left and right texts.
 * startCity marks the departure station and colorIt a stop where the train waits.
 */
public class ResultsItem3 {

    private String headline;
    private String leftText;
    private String rightText;
    private Date departTime;
    private Date arriveTime;
    private boolean startCity;
    private boolean colorIt;

    public String getHeadline() {
        return headline;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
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

    public Date getDepartTime() {
        return departTime;
    }

    public void setDepartTime(Date departTime) {
        this.departTime = departTime;
    }

    public Date getArriveTime() {
        return arriveTime;
    }

    public void setArriveTime(Date arriveTime) {
        this.arriveTime = arriveTime;
    }

    public boolean getStartCity() {
        return startCity;
    }

    public void setStartCity(boolean startCity) {
        this.startCity = startCity;
    }

    public boolean getColorIt() {
        return colorIt;
    }

    public void setColorIt(boolean colorIt) {
        this.colorIt = colorIt;
    }
}
