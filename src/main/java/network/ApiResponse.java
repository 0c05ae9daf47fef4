package network;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.function.Function;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The outcome of one server call: the data on success, the server's message on failure. An HTTP
 * error or a failed connection never throws; it gives an unsuccessful response instead.
 */
public final class ApiResponse<T> {
    private final boolean success;
    private final T data;
    private final String message;
    private final int code;

    private ApiResponse(boolean success, T data, String message, int code) {
        this.success = success;
        this.data = data;
        this.message = message;
        this.code = code;
    }

    public boolean isSuccess() {
        return success;
    }

    /** The answer's data; null when the call failed. */
    public T getData() {
        return data;
    }

    /** The "message" the server sent with a failure, or null when it sent none. */
    public String getMessage() {
        return message;
    }

    /** The HTTP status, or 0 when no answer came (e.g. the connection failed). */
    public int getCode() {
        return code;
    }

    /**
     * Runs the call on this thread. A 2xx answer is a success holding its JSON body; any other
     * status is a failure holding the "message" of its JSON error body, if it has one.
     */
    public static ApiResponse<JsonObject> execute(Call<JsonObject> call) {
        try {
            Response<JsonObject> response = call.execute();
            if (response.isSuccessful()) {
                return new ApiResponse<>(true, response.body(), null, response.code());
            }
            String message = null;
            try {
                JsonElement error = JsonParser.parseString(response.errorBody().string());
                message = error.getAsJsonObject().get("message").getAsString();
            } catch (Exception ignored) {
                // no JSON message in the error body
            }
            return new ApiResponse<>(false, null, message, response.code());
        } catch (Exception e) {
            return new ApiResponse<>(false, null, null, 0);
        }
    }

    /**
     * Converts the data of a success. An answer the function can't read (a missing field, a wrong
     * type) becomes a failure.
     */
    public <R> ApiResponse<R> map(Function<? super T, ? extends R> convert) {
        if (!success) {
            return new ApiResponse<>(false, null, message, code);
        }
        try {
            return new ApiResponse<>(true, convert.apply(data), null, code);
        } catch (RuntimeException e) {
            return new ApiResponse<>(false, null, null, code);
        }
    }
}
