/*
 * Models the VIN look-up reply and lets its beans travel between screens. Unlike the other replies
 * it has no code/message envelope: the top level holds the three lists directly. Each Parcelable
 * bean writes its fields in writeToParcel and reads them back in its Parcel constructor in the
 * same order, and Android rebuilds it through its CREATOR. RecallBean nests its campaign list
 * through DataBean's CREATOR. ServiceBulletinsBean itself is not Parcelable; only its items are.
 */
package com.SoldeLor.nl100.net.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Reply of the VIN look-up: vehicle specifications as label/value rows, recall campaigns and
 * service bulletins, each grouped under a name. The beans handed to other screens in Intents are
 * Parcelable.
 */
public class VinInfoResponse {

    /**
     * There are no setters, so these lists are filled only when the reply is deserialized.
     */
    private List<VininfoBean> vininfo;
    private List<RecallBean> recall;
    private List<ServiceBulletinsBean> serviceBulletins;

    public List<VininfoBean> getVininfo() {
        return vininfo;
    }

    public List<RecallBean> getRecall() {
        return recall;
    }

    public List<ServiceBulletinsBean> getServiceBulletins() {
        return serviceBulletins;
    }

    public static class VininfoBean implements Parcelable {

        private String label;
        private String value;

        /**
         * Reads label, then value, the order writeToParcel writes them. Changing the order on one
         * side alone would swap the two fields on arrival.
         */
        protected VininfoBean(Parcel in) {
            label = in.readString();
            value = in.readString();
        }

        /**
         * Android looks up this static field, which must be named CREATOR, to rebuild beans from a
         * Parcel; newArray serves typed arrays of them.
         */
        public static final Creator<VininfoBean> CREATOR = new Creator<VininfoBean>() {
            @Override
            public VininfoBean createFromParcel(Parcel in) {
                return new VininfoBean(in);
            }

            @Override
            public VininfoBean[] newArray(int size) {
                return new VininfoBean[size];
            }
        };

        public String getLabel() {
            return label;
        }

        public String getValue() {
            return value;
        }

        @Override
        public int describeContents() {
            // 0 because the bean holds only strings and no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(label);
            dest.writeString(value);
        }
    }

    public static class RecallBean implements Parcelable {

        private String name;
        private List<DataBean> data;

        /**
         * name comes first, then the campaign list. createTypedArrayList reads the count that
         * writeTypedList wrote and rebuilds each item with DataBean.CREATOR, so both sides must
         * use the same item type.
         */
        protected RecallBean(Parcel in) {
            name = in.readString();
            data = in.createTypedArrayList(DataBean.CREATOR);
        }

        public static final Creator<RecallBean> CREATOR = new Creator<RecallBean>() {
            @Override
            public RecallBean createFromParcel(Parcel in) {
                return new RecallBean(in);
            }

            @Override
            public RecallBean[] newArray(int size) {
                return new RecallBean[size];
            }
        };

        public String getName() {
            return name;
        }

        public List<DataBean> getData() {
            return data;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            // The list size is written first, then each item through its own writeToParcel. A null
            // list is written as a marker that reads back as null.
            dest.writeTypedList(data);
        }

        /**
         * One recall campaign.
         */
        public static class DataBean implements Parcelable {

            private String nhtsaCampaignNumber;
            private String subject;
            private String reportReceivedDate;
            private String summary;
            private String consequence;
            private String correctiveAction;

            /**
             * The six strings are read in exactly the order writeToParcel writes them. A new field
             * must be added at the same position on both sides, or every later field shifts.
             */
            protected DataBean(Parcel in) {
                nhtsaCampaignNumber = in.readString();
                subject = in.readString();
                reportReceivedDate = in.readString();
                summary = in.readString();
                consequence = in.readString();
                correctiveAction = in.readString();
            }

            public static final Creator<DataBean> CREATOR = new Creator<DataBean>() {
                @Override
                public DataBean createFromParcel(Parcel in) {
                    return new DataBean(in);
                }

                @Override
                public DataBean[] newArray(int size) {
                    return new DataBean[size];
                }
            };

            public String getNhtsaCampaignNumber() {
                return nhtsaCampaignNumber;
            }

            public String getSubject() {
                return subject;
            }

            public String getReportReceivedDate() {
                return reportReceivedDate;
            }

            public String getSummary() {
                return summary;
            }

            public String getConsequence() {
                return consequence;
            }

            public String getCorrectiveAction() {
                return correctiveAction;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(nhtsaCampaignNumber);
                dest.writeString(subject);
                dest.writeString(reportReceivedDate);
                dest.writeString(summary);
                dest.writeString(consequence);
                dest.writeString(correctiveAction);
            }
        }
    }

    /**
     * A group of service bulletins. It reaches the bulletin list through
     * CarInquireActivity.sBulletin, not through an Intent.
     */
    public static class ServiceBulletinsBean {

        /**
         * Only the items have a Parcel form; the group's name and list are never written to a
         * Parcel.
         */
        private String name;
        private List<DataBeanX> data;

        public String getName() {
            return name;
        }

        public List<DataBeanX> getData() {
            return data;
        }

        /**
         * One service bulletin.
         */
        public static class DataBeanX implements Parcelable {

            private String manufacturerCommunicationNumber;
            private String description;
            private String summary;

            /**
             * Same read order as writeToParcel: communication number, description, summary.
             */
            protected DataBeanX(Parcel in) {
                manufacturerCommunicationNumber = in.readString();
                description = in.readString();
                summary = in.readString();
            }

            public static final Creator<DataBeanX> CREATOR = new Creator<DataBeanX>() {
                @Override
                public DataBeanX createFromParcel(Parcel in) {
                    return new DataBeanX(in);
                }

                @Override
                public DataBeanX[] newArray(int size) {
                    return new DataBeanX[size];
                }
            };

            public String getManufacturerCommunicationNumber() {
                return manufacturerCommunicationNumber;
            }

            public String getDescription() {
                return description;
            }

            public String getSummary() {
                return summary;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(manufacturerCommunicationNumber);
                dest.writeString(description);
                dest.writeString(summary);
            }
        }
    }
}
