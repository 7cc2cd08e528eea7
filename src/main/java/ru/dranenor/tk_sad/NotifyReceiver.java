/*
 * On the "notify_cancel" broadcast, reads the "guid" extra and reports it to the server through
 * pushStatus with status value 4 and the key from Helper.getSuperKey.
 */
package ru.dranenor.tk_sad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class NotifyReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Broadcasts with any other action are ignored.
        if(action.equals("notify_cancel"))
        {
            String uid = intent.getStringExtra("guid");

            SystemApi service = ApiHttp.getInstance().getApi().create(SystemApi.class);
            Call<ResponseStatus> call = service.pushStatus(Helper.getSuperKey(context), uid, 4);
            // The call is enqueued and onReceive returns at once; neither the response nor a
            // failure is acted on.
            call.enqueue(new Callback<ResponseStatus>() {
                @Override
                public void onResponse(Response<ResponseStatus> response, Retrofit retrofit) {

                }
                @Override
                public void onFailure(Throwable t) {

                }
            });
        }
    }
}
