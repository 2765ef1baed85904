/*
 * Wraps a bundled TensorFlow Lite bird image classifier. Construction loads the model from assets,
 * builds an input pipeline and an output pipeline, and reads the English label list packed into
 * the model's metadata. process(TensorImage) resizes and quantizes the image, runs the model once
 * and returns an Outputs holding raw uint8 scores, while process(TensorBuffer) feeds an already
 * prepared buffer straight in. Outputs dequantizes only when a getter is called and pairs scores
 * with labels by index. Instances come from newInstance and are released with close.
 */
package com.melritra.guide.birdlist.ml;

import android.content.Context;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.tensorflow.lite.DataType;
import org.tensorflow.lite.support.common.FileUtil;
import org.tensorflow.lite.support.common.TensorProcessor;
import org.tensorflow.lite.support.common.ops.CastOp;
import org.tensorflow.lite.support.common.ops.DequantizeOp;
import org.tensorflow.lite.support.common.ops.NormalizeOp;
import org.tensorflow.lite.support.common.ops.QuantizeOp;
import org.tensorflow.lite.support.image.ImageProcessor;
import org.tensorflow.lite.support.image.TensorImage;
import org.tensorflow.lite.support.image.ops.ResizeOp;
import org.tensorflow.lite.support.label.Category;
import org.tensorflow.lite.support.label.TensorLabel;
import org.tensorflow.lite.support.metadata.MetadataExtractor;
import org.tensorflow.lite.support.model.Model;
import org.tensorflow.lite.support.tensorbuffer.TensorBuffer;

public final class LiteModelAiyVisionClassifierBirdsV13 {
  private final Model model;

  private int imageWidth;

  private int imageHeight;

  @NonNull private final ImageProcessor imageProcessor;

  @NonNull private final TensorProcessor probabilityPostProcessor;

  @NonNull private final List<String> probabilityLabelsEn;

  public class Outputs {
    private TensorBuffer probability;

    /**
     * Sizes the buffer from the model's first output tensor in uint8, the raw quantized type the
     * model writes; because process builds a new Outputs per run, earlier results are not
     * overwritten.
     */
    private Outputs(Model model) {
      probability =
          TensorBuffer.createFixedSize(
              model.getOutputTensorShape(0), DataType.UINT8);
    }

    /**
     * Maps output index 0 to the backing byte buffer, so model.run writes the scores straight into
     * probability.
     */
    @NonNull
    private Map<Integer, Object> getBuffer() {
      Map<Integer, Object> outputs = new HashMap<>();
      outputs.put(0, probability.getBuffer());
      return outputs;
    }

    /**
     * Dequantizes again on every call and pairs each score with the label at the same index; with
     * zero point 0 and scale 1/256, a raw 128 becomes 0.5.
     */
    @NonNull
    public List<Category> getProbabilityAsCategoryList() {
      return new TensorLabel(probabilityLabelsEn,
          probabilityPostProcessor.process(probability)).getCategoryList();
    }

    @NonNull
    public TensorBuffer getProbabilityAsTensorBuffer() {
      return probabilityPostProcessor.process(probability);
    }
  }

  @NonNull
  public static LiteModelAiyVisionClassifierBirdsV13 newInstance(@NonNull Context context) throws IOException {
    return newInstance(context, new Model.Options.Builder().build());
  }

  /**
   * Resizing stretches to 224x224 without keeping aspect ratio; quantizing follows q = real/scale
   * + zeroPoint, so a pixel of 0 normalizes to -1.0 and quantizes to 0.
   */
  @NonNull
  public Outputs process(@NonNull TensorImage image) {
    imageHeight = image.getHeight();
    imageWidth = image.getWidth();

    TensorImage imageProcessed = imageProcessor.process(image);

    Outputs outputs = new Outputs(model);
    Object[] inputs = new Object[]{imageProcessed.getBuffer()};

    Map<Integer, Object> outputsMap = outputs.getBuffer();
    model.run(inputs, outputsMap);
    return outputs;
  }

  @NonNull
  public static LiteModelAiyVisionClassifierBirdsV13 newInstance(
      @NonNull Context context, @NonNull Model.Options options) throws IOException {
    return new LiteModelAiyVisionClassifierBirdsV13(context, options);
  }

  /**
   * Skips all preprocessing, so the buffer must already hold what the image path would produce:
   * 224x224 pixels in uint8.
   */
  @NonNull
  public Outputs process(@NonNull TensorBuffer buffer) {
    Outputs outputs = new Outputs(model);
    Object[] inputs = new Object[]{buffer.getBuffer()};

    Map<Integer, Object> outputsMap = outputs.getBuffer();
    model.run(inputs, outputsMap);
    return outputs;
  }

  private LiteModelAiyVisionClassifierBirdsV13(@NonNull Context context, @NonNull Model.Options options) throws IOException {
    // Loads the model file from the app's assets; the options decide how the interpreter runs.
    model = Model.createModel(context,"lite-model_aiy_vision_classifier_birds_V1_3.tflite",
        options);

    // Reads the metadata packed inside the model file, which carries the label file loaded below.
    MetadataExtractor metadataExtractor = new MetadataExtractor(model.getData());

    /*
     * Input image: resized to 224x224, normalized to [-1,1], then quantized to uint8.
     */
    imageProcessor = new ImageProcessor.Builder()
        .add(new ResizeOp(224,224,ResizeOp.ResizeMethod.NEAREST_NEIGHBOR))
        .add(new NormalizeOp(new float[]{127.5f}, new float[]{127.5f}))
        .add(new QuantizeOp(128f,0.0078125f))
        .add(new CastOp(DataType.UINT8))
        .build()
    ;

    /*
     * Output probabilities: dequantized from uint8; labels come from the model metadata.
     */
    probabilityPostProcessor = new TensorProcessor.Builder()
        .add(new DequantizeOp(0.0f,0.00390625f))
        .add(new NormalizeOp(new float[]{0f}, new float[]{1f}))
        .build()
    ;

    // Each line of the packed label file names the class at the same output index.
    probabilityLabelsEn =
        FileUtil.loadLabels(metadataExtractor.getAssociatedFile("probability-labels-en.txt"));
  }

  /*
   * Releases memory resources associated with model graph and interpreters.
   */
  public void close() {
    model.close();
  }
}
