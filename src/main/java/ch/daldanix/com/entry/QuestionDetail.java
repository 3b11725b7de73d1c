/*
 * Carries one question's detail response, and the nested bean extends QuestionEntry, so it also
 * has id, remark and title. fastjson fills each field through its setter by property name, so
 * names such as choice_a must match the JSON keys as they stand.
 */
package ch.daldanix.com.entry;

/**
 * 题目详情的返回; result 为 -1 表示未作答, 1 答对, 0 答错
 */
public class QuestionDetail extends CommonEntry {

    private QuestionBean data;

    public QuestionBean getData() {
        return data;
    }

    public void setData(QuestionBean data) {
        this.data = data;
    }

    public static class QuestionBean extends QuestionEntry {

        private String type;
        private String choice_a;
        private String choice_b;
        private String choice_c;
        private String choice_d;
        /**
         * Nothing here compares answer with answered; result holds whatever value the response
         * carries.
         */
        private String answer;
        private String answered;
        /**
         * A missing result key leaves the int at 0, which under the rule above reads as answered
         * wrong rather than not answered.
         */
        private int result;
        private String note;
        /**
         * total and ratio stay text, matching TextStyleTool.getTopStyle, which takes both as
         * strings.
         */
        private String total;
        private String ratio;
        /**
         * rtotal is text but wtotal is an int, so passing both to TextStyleTool.getBottomStyle,
         * which takes strings, needs wtotal turned into text first, e.g. 1 into "1" for "答对 0 人，答错
         * 1 人".
         */
        private String rtotal;
        private int wtotal;
        private String pid;
        private String nid;
        private String taudio;
        private String audio;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getChoice_a() {
            return choice_a;
        }

        public void setChoice_a(String choice_a) {
            this.choice_a = choice_a;
        }

        public String getChoice_b() {
            return choice_b;
        }

        public void setChoice_b(String choice_b) {
            this.choice_b = choice_b;
        }

        public String getChoice_c() {
            return choice_c;
        }

        public void setChoice_c(String choice_c) {
            this.choice_c = choice_c;
        }

        public String getChoice_d() {
            return choice_d;
        }

        public void setChoice_d(String choice_d) {
            this.choice_d = choice_d;
        }

        public String getAnswer() {
            return answer;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }

        public String getAnswered() {
            return answered;
        }

        public void setAnswered(String answered) {
            this.answered = answered;
        }

        public int getResult() {
            return result;
        }

        public void setResult(int result) {
            this.result = result;
        }

        public String getNote() {
            return note;
        }

        public void setNote(String note) {
            this.note = note;
        }

        public String getTotal() {
            return total;
        }

        public void setTotal(String total) {
            this.total = total;
        }

        public String getRatio() {
            return ratio;
        }

        public void setRatio(String ratio) {
            this.ratio = ratio;
        }

        public String getRtotal() {
            return rtotal;
        }

        public void setRtotal(String rtotal) {
            this.rtotal = rtotal;
        }

        public int getWtotal() {
            return wtotal;
        }

        public void setWtotal(int wtotal) {
            this.wtotal = wtotal;
        }

        public String getPid() {
            return pid;
        }

        public void setPid(String pid) {
            this.pid = pid;
        }

        public String getNid() {
            return nid;
        }

        public void setNid(String nid) {
            this.nid = nid;
        }

        public String getTaudio() {
            return taudio;
        }

        public void setTaudio(String taudio) {
            this.taudio = taudio;
        }

        public String getAudio() {
            return audio;
        }

        public void setAudio(String audio) {
            this.audio = audio;
        }
    }
}
