/*
 * Data model that Gson fills from the play-time config JSON, with separate milestone lists for
 * phones and tablets. Each EventItem gives a threshold and the level numbers, held as strings, to
 * report once that much foreground time has passed. Plain getters and setters with no validation.
 */
package com.weltaria.third.manager;

import java.io.Serializable;
import java.util.ArrayList;

public class AppsFlyerStatis implements Serializable{

    private ArrayList<EventItem> phone;
    private ArrayList<EventItem> pad;

    public ArrayList<EventItem> getPhone() {
        return phone;
    }

    public void setPhone(ArrayList<EventItem> phone) {
        this.phone = phone;
    }

    public ArrayList<EventItem> getPad() {
        return pad;
    }

    public void setPad(ArrayList<EventItem> pad) {
        this.pad = pad;
    }

    public static class EventItem implements Serializable{
        /**
         * Minutes; the timer multiplies this by 60 to compare it with its seconds total.
         */
        private Double minTime;
        private ArrayList<String> events;

        public Double getMinTime() {
            return minTime;
        }

        public void setMinTime(Double minTime) {
            this.minTime = minTime;
        }

        public ArrayList<String> getEvents() {
            return events;
        }

        public void setEvents(ArrayList<String> events) {
            this.events = events;
        }
    }

}
