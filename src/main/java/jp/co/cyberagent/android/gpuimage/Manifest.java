/*
 * Exposes one public string constant holding the name of a custom permission.
 */
package jp.co.cyberagent.android.gpuimage;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.example.imageapp.newproject.permission.C2D_MESSAGE";
    }
}
