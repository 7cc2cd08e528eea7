package com.yandex.metrica;

// Stand-in for the AppMetrica (Yandex) SDK's configuration (see YandexMetrica in this folder).

public class YandexMetricaConfig {

    final String apiKey;
    final boolean statisticsSending;

    private YandexMetricaConfig(Builder builder) {
        apiKey = builder.apiKey;
        statisticsSending = builder.statisticsSending;
    }

    public static Builder newConfigBuilder(String apiKey) {
        return new Builder(apiKey);
    }

    public static class Builder {
        private final String apiKey;
        private boolean statisticsSending = true;

        private Builder(String apiKey) {
            this.apiKey = apiKey;
        }

        public Builder withStatisticsSending(boolean enabled) {
            statisticsSending = enabled;
            return this;
        }

        public YandexMetricaConfig build() {
            return new YandexMetricaConfig(this);
        }
    }
}
