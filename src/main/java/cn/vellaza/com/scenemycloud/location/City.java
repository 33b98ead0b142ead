/*
 * Immutable province and city pair that can be passed between components as a Parcelable, for
 * example as an Intent extra.
 */
package cn.vellaza.com.scenemycloud.location;

import android.os.Parcel;
import android.os.Parcelable;

public class City implements Parcelable {
    private final String province;
    private final String city;

    public City(String province, String city) {
        this.province = province;
        this.city = city;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(province);
        dest.writeString(city);
    }

    public static final Creator<City> CREATOR = new Creator<City>() {
        @Override
        public City createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the first readString fills province and
            // the second fills city, matching the write order in writeToParcel; the two must
            // change together.
            return new City(in.readString(), in.readString());
        }

        @Override
        public City[] newArray(int size) {
            return new City[size];
        }
    };
}
