package service;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Account server call of the login screen: sends name and password as a form; the answer's
 * "status" is "success" (with username, isVip, regTime and email) or says why not.
 */
public interface LoginService {
    @FormUrlEncoded
    @POST("login")
    Call<JsonObject> login(@Field("username") String username, @Field("password") String password);
}
