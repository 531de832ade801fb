package lanrorio.elektronagl.at.elektronagl;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * Interface, welches eine Methode besitzt, die das File auf den Server laedt
 */

public interface RetrofitUpload {
    /**
     * Sent as a multipart POST relative to the base URL. The auth part carries the report hash.
     */
    @Multipart
    @POST("timemanagement/upload.php")
    Call<HTTPSResponse> uploadFile(@Part("auth")RequestBody auth, @Part MultipartBody.Part file);
}
