/*
 * Plain holder for a sign and photo response: top-level err and _time strings, plus a DataInfo
 * with the current photo activity, a sign name and the next photo activity. It has no parsing
 * method of its own and is filled only through its public fields or setters. Its nested types are
 * inner, not static, classes, so creating one from outside requires an enclosing SignAndPhoto
 * instance.
 */
package cn.com.solletia.bbs.bean;

public class SignAndPhoto {
    /**
     * _time and err match the envelope fields that the BaseBean subclasses fill through set_time
     * and setErr. This class does not extend BaseBean, so those fields are plain state here.
     */
    public String _time;
    public String err;
    /**
     * Null until setData or a direct assignment; the getter never creates it.
     */
    public DataInfo data;

    public String getErr() {
        return err;
    }

    public void setErr(String err) {
        this.err = err;
    }

    public String get_time() {
        return _time;
    }

    public void set_time(String _time) {
        this._time = _time;
    }

    public DataInfo getData() {
        return data;
    }

    public void setData(DataInfo data) {
        this.data = data;
    }

    /**
     * Groups the payload: photo for the current activity, next_photo for the upcoming one, and
     * sign_name as a plain string. Every field starts null, so callers must check each before
     * dereferencing it.
     */
    public class DataInfo {
        public PhotoInfo photo;

        public String getSign_name() {
            return sign_name;
        }

        public void setSign_name(String sign_name) {
            this.sign_name = sign_name;
        }

        public String sign_name;
        public NextInfo next_photo;

        public PhotoInfo getPhoto() {
            return photo;
        }

        public void setPhoto(PhotoInfo photo) {
            this.photo = photo;
        }

        public NextInfo getNext_photo() {
            return next_photo;
        }

        public void setNext_photo(NextInfo next_photo) {
            this.next_photo = next_photo;
        }
    }

    /**
     * Sign holds activity, advertising and lottery ids together with time strings, each with
     * matching accessors. Its int fields default to 0 and its strings to null until set.
     */
    public class Sign {
        public int ad_id;
        public int city_id;
        public int uid;
        public int ad_content;
        public int active_type;
        /**
         * The four time fields are kept as strings, not parsed dates, so any format checking or
         * comparison is left to callers.
         */
        public String start_time;
        public String end_time;
        public String day_time;
        public String create_time;
        public int lottery_id;
        public int active_status;

        public int getActive_id() {
            return active_id;
        }

        public void setActive_id(int active_id) {
            this.active_id = active_id;
        }

        public int active_id;

        public int getCity_id() {
            return city_id;
        }

        public void setCity_id(int city_id) {
            this.city_id = city_id;
        }

        public int getActive_type() {
            return active_type;
        }

        public void setActive_type(int active_type) {
            this.active_type = active_type;
        }

        public String getStart_time() {
            return start_time;
        }

        public void setStart_time(String start_time) {
            this.start_time = start_time;
        }

        public String getEnd_time() {
            return end_time;
        }

        public void setEnd_time(String end_time) {
            this.end_time = end_time;
        }

        public String getDay_time() {
            return day_time;
        }

        public void setDay_time(String day_time) {
            this.day_time = day_time;
        }

        public String getCreate_time() {
            return create_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public int getLottery_id() {
            return lottery_id;
        }

        public void setLottery_id(int lottery_id) {
            this.lottery_id = lottery_id;
        }

        public int getUid() {
            return uid;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }

        public int getAd_id() {
            return ad_id;
        }

        public void setAd_id(int ad_id) {
            this.ad_id = ad_id;
        }

        public int getActive_status() {
            return active_status;
        }

        public void setActive_status(int active_status) {
            this.active_status = active_status;
        }

        public int getAd_content() {
            return ad_content;
        }

        public void setAd_content(int ad_content) {
            this.ad_content = ad_content;
        }
    }

    /**
     * 拍照
     */
    public class PhotoInfo {
        /**
         * Holds only ints and strings, so a fresh PhotoInfo reports 0 for every id and null for
         * both times.
         */
        public int active_id;
        public int active_type;
        public String start_time;
        public String end_time;
        public int active_time_id;

        public int getActive_time_id() {
            return active_time_id;
        }

        public void setActive_time_id(int active_time_id) {
            this.active_time_id = active_time_id;
        }

        public int getActive_id() {
            return active_id;
        }

        public void setActive_id(int active_id) {
            this.active_id = active_id;
        }

        public int getActive_type() {
            return active_type;
        }

        public void setActive_type(int active_type) {
            this.active_type = active_type;
        }

        public String getStart_time() {
            return start_time;
        }

        public void setStart_time(String start_time) {
            this.start_time = start_time;
        }

        public String getEnd_time() {
            return end_time;
        }

        public void setEnd_time(String end_time) {
            this.end_time = end_time;
        }

    }

    /**
     * 预告
     */
    public class NextInfo {
        /**
         * NextInfo repeats PhotoInfo's fields and adds active_time. Its type field is named
         * actpive_type, so code that reads it goes through getActpive_type; this class has no
         * getActive_type accessor.
         */
        public int active_id;
        public int actpive_type;
        public int active_time_id;
        public String start_time;
        public String end_time;
        /**
         * active_time is a separate string next to start_time and end_time; nothing here relates
         * the three or checks them.
         */
        public String active_time;

        public int getActive_time_id() {
            return active_time_id;
        }

        public void setActive_time_id(int active_time_id) {
            this.active_time_id = active_time_id;
        }

        public int getActive_id() {
            return active_id;
        }

        public void setActive_id(int active_id) {
            this.active_id = active_id;
        }

        public String getStart_time() {
            return start_time;
        }

        public void setStart_time(String start_time) {
            this.start_time = start_time;
        }

        public int getActpive_type() {
            return actpive_type;
        }

        public void setActpive_type(int actpive_type) {
            this.actpive_type = actpive_type;
        }

        public String getActive_time() {
            return active_time;
        }

        public void setActive_time(String active_time) {
            this.active_time = active_time;
        }

        public String getEnd_time() {
            return end_time;
        }

        public void setEnd_time(String end_time) {
            this.end_time = end_time;
        }

    }
}
