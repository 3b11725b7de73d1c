/*
 * Ranking response: a list of entries, each holding a telephone string and an int count.
 * RankAdapter numbers its rows by list position, so the order here is the order shown; a missing
 * rtotal reads as 0.
 */
package ch.daldanix.com.entry;

import java.util.List;

/**
 * 排行榜的返回
 */
public class RankEntry extends CommonEntry {

    private List<RankBean> data;

    public List<RankBean> getData() {
        return data;
    }

    public void setData(List<RankBean> data) {
        this.data = data;
    }

    public static class RankBean {

        private String telephone;
        private int rtotal;

        public String getTelephone() {
            return telephone;
        }

        public void setTelephone(String telephone) {
            this.telephone = telephone;
        }

        public int getRtotal() {
            return rtotal;
        }

        public void setRtotal(int rtotal) {
            this.rtotal = rtotal;
        }
    }
}
