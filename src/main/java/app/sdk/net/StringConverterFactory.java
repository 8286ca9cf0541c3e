/*
 * Retrofit converter factory that passes String request bodies, response bodies and parameters
 * through as text. For any other type each method returns null, so Retrofit tries the next
 * factory.
 */
package app.sdk.net;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class StringConverterFactory extends Converter.Factory {

  public static final MediaType TEXT_PLAIN = MediaType.parse("text/plain");

  @Override
  public Converter<?, RequestBody> requestBodyConverter(Type type,
      Annotation[] parameterAnnotations,
      Annotation[] methodAnnotations, Retrofit retrofit) {
    return String.class.equals(type) ? new Converter<String, RequestBody>() {
      @Override
      public RequestBody convert(String value) throws IOException {
        // Sent as text/plain; since the media type names no charset, OkHttp encodes the string as
        // UTF-8.
        return RequestBody.create(TEXT_PLAIN, value);
      }
    } : null;
  }

  @Override
  public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations,
      Retrofit retrofit) {
    return String.class.equals(type) ? new Converter<ResponseBody, String>() {
      @Override
      public String convert(ResponseBody value) throws IOException {
        // string() reads the entire body into memory and closes it.
        return value.string();
      }
    } : null;
  }

  @Override
  public Converter<?, String> stringConverter(Type type, Annotation[] annotations,
      Retrofit retrofit) {

    return String.class.equals(type) ? new Converter<String, String>() {
      @Override
      public String convert(String value) throws IOException {
        // Identity conversion for String-typed parameters.
        return value;
      }


    } : null;
  }
}
