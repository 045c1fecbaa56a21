// Stand-in for play-services-fitness (Google Fit): names where a stream of data points comes from.
package com.google.android.gms.fitness.data;

public final class DataSource {
    public static final int TYPE_DERIVED = 1;

    private final DataType dataType;
    private final String streamName;
    private final String appPackageName;

    /**
     * The type that build checks is dropped here; Google Fit's DataSource keeps it for getType.
     */
    private DataSource(Builder builder) {
        dataType = builder.dataType;
        streamName = builder.streamName;
        appPackageName = builder.appPackageName;
    }

    public DataType getDataType() {
        return dataType;
    }

    public String getStreamName() {
        return streamName;
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    public static final class Builder {
        private DataType dataType;
        private int type = -1;
        private String streamName = "";
        private String appPackageName;

        public Builder setDataType(DataType dataType) {
            this.dataType = dataType;
            return this;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public Builder setStreamName(String streamName) {
            if (streamName == null) {
                throw new IllegalArgumentException("Must specify a valid stream name");
            }
            this.streamName = streamName;
            return this;
        }

        public Builder setAppPackageName(String packageName) {
            this.appPackageName = packageName;
            return this;
        }

        public DataSource build() {
            if (dataType == null) {
                throw new IllegalStateException("Must set data type");
            }
            if (type < 0) {
                throw new IllegalStateException("Must set data source type");
            }
            return new DataSource(this);
        }
    }
}
