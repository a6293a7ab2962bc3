package service;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Account server call of the register screen: sends the new user's name, password and email as a
 * form; the answer's "status" is "success" or says why not.
 */
public interface RegisterService {
    @FormUrlEncoded
    @POST("register")
    Call<JsonObject> register(@Field("username") String username, @Field("password") String password,
                              @Field("email") String email);
}
