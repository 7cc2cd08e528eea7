package ru.ok.android.sdk;

// Stand-in for the ok.ru SDK's result callback (see Odnoklassniki in this folder).

import org.json.JSONObject;

public interface OkListener {
    void onSuccess(JSONObject json);

    void onError(String error);
}
