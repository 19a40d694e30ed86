package com.syreno.valentinedayphotoframes.valentinedayduallove.wishvalentine.easyphotopicker;

import java.io.File;
import java.util.List;

/**
 * Receives the outcome of a gallery or camera request passed to
 * {@link EasyPhotoPicker#handleResult}.
 */
public interface PickerCallback {

    /**
     * Called with the picked or captured image files.
     */
    void onImagesPicked(List<File> imageFiles, EasyPhotoPicker.PickerSource source, int type);

    /**
     * Called when the user cancelled, or the camera left its capture file empty.
     */
    void onImagePickerCancelled(EasyPhotoPicker.PickerSource source, int type);

    /**
     * Called when the result could not be turned into a file.
     */
    void onError(Exception e, EasyPhotoPicker.PickerSource source, int type);
}
