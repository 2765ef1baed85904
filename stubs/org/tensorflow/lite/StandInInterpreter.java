/*
 * Stand-in for TensorFlow Lite's native interpreter, which cannot load on this host (no
 * libtensorflowlite_jni). It reads the model flatbuffer with the schema classes of
 * tensorflow-lite-metadata, takes tensor shapes, types, quantization and constant data from it,
 * and runs the operators in plain Java: each result is computed in float and quantized to its
 * tensor's type. It knows the operators of the bundled model only: MEAN, FULLY_CONNECTED and
 * SOFTMAX. Inputs and outputs are ByteBuffers, as the support library passes them.
 */
package org.tensorflow.lite;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Map;
import org.tensorflow.lite.schema.ActivationFunctionType;
import org.tensorflow.lite.schema.BuiltinOperator;
import org.tensorflow.lite.schema.FullyConnectedOptions;
import org.tensorflow.lite.schema.Model;
import org.tensorflow.lite.schema.Operator;
import org.tensorflow.lite.schema.OperatorCode;
import org.tensorflow.lite.schema.QuantizationParameters;
import org.tensorflow.lite.schema.SoftmaxOptions;
import org.tensorflow.lite.schema.SubGraph;
import org.tensorflow.lite.schema.TensorType;

final class StandInInterpreter implements InterpreterApi {
  private final Model model;
  private final SubGraph graph;
  private final StandInTensor[] tensors;
  private Long lastDuration;
  private boolean closed;

  StandInInterpreter(ByteBuffer modelBuffer) {
    ByteBuffer buffer = modelBuffer.duplicate();
    buffer.rewind();
    if (!Model.ModelBufferHasIdentifier(buffer)) {
      throw new IllegalArgumentException(
          "ByteBuffer is not a valid TensorFlow Lite model flatbuffer");
    }
    model = Model.getRootAsModel(buffer);
    graph = model.subgraphs(0);
    tensors = new StandInTensor[graph.tensorsLength()];
    for (int i = 0; i < tensors.length; i++) {
      tensors[i] = new StandInTensor(i, graph.tensors(i), model);
    }
  }

  @Override
  public void run(Object input, Object output) {
    runForMultipleInputsOutputs(new Object[] {input}, Map.of(0, output));
  }

  @Override
  public void runForMultipleInputsOutputs(Object[] inputs, Map<Integer, Object> outputs) {
    checkNotClosed();
    if (inputs == null || inputs.length == 0) {
      throw new IllegalArgumentException("Input error: Inputs should not be null or empty.");
    }
    if (outputs == null || outputs.isEmpty()) {
      throw new IllegalArgumentException("Input error: Outputs should not be null or empty.");
    }
    long start = System.nanoTime();
    for (int i = 0; i < inputs.length; i++) {
      tensor(i, true).copyFrom(inputs[i]);
    }
    for (int i = 0; i < graph.operatorsLength(); i++) {
      invoke(graph.operators(i));
    }
    for (Map.Entry<Integer, Object> output : outputs.entrySet()) {
      tensor(output.getKey(), false).copyTo(output.getValue());
    }
    lastDuration = System.nanoTime() - start;
  }

  /**
   * Apart from the closed check this does nothing, since each tensor's buffer is allocated once in
   * its constructor, whereas TensorFlow Lite allocates tensor memory here.
   */
  @Override
  public void allocateTensors() {
    checkNotClosed();
  }

  @Override
  public void resizeInput(int idx, int[] dims) {
    resizeInput(idx, dims, false);
  }

  /**
   * Unlike TensorFlow Lite, which resizes the input and reallocates, this stub accepts only the
   * shape the model already has and throws for any other; the strict flag is ignored.
   */
  @Override
  public void resizeInput(int idx, int[] dims, boolean strict) {
    if (!Arrays.equals(getInputTensor(idx).shape(), dims)) {
      throw new UnsupportedOperationException("The stand-in interpreter cannot resize tensors");
    }
  }

  @Override
  public int getInputTensorCount() {
    checkNotClosed();
    return graph.inputsLength();
  }

  @Override
  public int getInputIndex(String opName) {
    checkNotClosed();
    for (int i = 0; i < graph.inputsLength(); i++) {
      if (tensors[graph.inputs(i)].name().equals(opName)) return i;
    }
    throw new IllegalArgumentException("Input error: '" + opName + "' is not a valid name for any input.");
  }

  @Override
  public Tensor getInputTensor(int inputIndex) {
    return tensor(inputIndex, true);
  }

  @Override
  public int getOutputTensorCount() {
    checkNotClosed();
    return graph.outputsLength();
  }

  @Override
  public int getOutputIndex(String opName) {
    checkNotClosed();
    for (int i = 0; i < graph.outputsLength(); i++) {
      if (tensors[graph.outputs(i)].name().equals(opName)) return i;
    }
    throw new IllegalArgumentException("Input error: '" + opName + "' is not a valid name for any output.");
  }

  @Override
  public Tensor getOutputTensor(int outputIndex) {
    return tensor(outputIndex, false);
  }

  @Override
  public Long getLastNativeInferenceDurationNanoseconds() {
    return lastDuration;
  }

  /**
   * Only sets the flag that later calls check; the tensors' heap buffers stay reachable until the
   * interpreter itself is dropped.
   */
  @Override
  public void close() {
    closed = true;
  }

  private void checkNotClosed() {
    if (closed) throw new IllegalStateException("Internal error: The Interpreter has already been closed.");
  }

  private StandInTensor tensor(int index, boolean input) {
    checkNotClosed();
    if (index < 0 || index >= (input ? graph.inputsLength() : graph.outputsLength())) {
      throw new IllegalArgumentException("Invalid " + (input ? "input" : "output") + " Tensor index: " + index);
    }
    return tensors[input ? graph.inputs(index) : graph.outputs(index)];
  }

  private void invoke(Operator op) {
    OperatorCode code = model.operatorCodes((int) op.opcodeIndex());
    int builtin = Math.max(code.deprecatedBuiltinCode(), code.builtinCode());
    StandInTensor in = tensors[op.inputs(0)];
    StandInTensor out = tensors[op.outputs(0)];
    switch (builtin) {
      case BuiltinOperator.MEAN:
        mean(in, tensors[op.inputs(1)], out);
        break;
      case BuiltinOperator.FULLY_CONNECTED:
        FullyConnectedOptions fc = (FullyConnectedOptions) op.builtinOptions(new FullyConnectedOptions());
        fullyConnected(in, tensors[op.inputs(1)],
            op.inputsLength() > 2 && op.inputs(2) >= 0 ? tensors[op.inputs(2)] : null,
            fc.fusedActivationFunction(), out);
        break;
      case BuiltinOperator.SOFTMAX:
        softmax(in, ((SoftmaxOptions) op.builtinOptions(new SoftmaxOptions())).beta(), out);
        break;
      default:
        throw new IllegalStateException("The stand-in interpreter cannot run operator "
            + BuiltinOperator.name(builtin));
    }
  }

  /** Averages over the axes given by the second input; the output's shape comes from the model. */
  private static void mean(StandInTensor in, StandInTensor axes, StandInTensor out) {
    int[] shape = in.shape();
    boolean[] reduced = new boolean[shape.length];
    for (float axis : axes.values()) reduced[((int) axis + shape.length) % shape.length] = true;
    float[] values = in.values();
    float[] sums = new float[out.numElements()];
    for (int i = 0; i < values.length; i++) {
      int rest = i, index = 0, stride = 1;
      for (int d = shape.length - 1; d >= 0; d--) {
        int coordinate = rest % shape[d];
        rest /= shape[d];
        if (!reduced[d]) {
          index += coordinate * stride;
          stride *= shape[d];
        }
      }
      sums[index] += values[i];
    }
    int count = values.length / sums.length;
    for (int i = 0; i < sums.length; i++) out.set(i, sums[i] / count);
  }

  /** out[b][u] = activation(bias[u] + sum over k of in[b][k] * weights[u][k]). */
  private static void fullyConnected(StandInTensor in, StandInTensor weights, StandInTensor bias,
      byte activation, StandInTensor out) {
    float[] x = in.values(), w = weights.values(), b = bias == null ? null : bias.values();
    int units = weights.shape()[0], depth = weights.shape()[1];
    for (int batch = 0; batch < x.length / depth; batch++) {
      for (int u = 0; u < units; u++) {
        float sum = b == null ? 0f : b[u];
        for (int k = 0; k < depth; k++) sum += x[batch * depth + k] * w[u * depth + k];
        switch (activation) {
          case ActivationFunctionType.NONE: break;
          case ActivationFunctionType.RELU: sum = Math.max(0f, sum); break;
          case ActivationFunctionType.RELU_N1_TO_1: sum = Math.max(-1f, Math.min(1f, sum)); break;
          case ActivationFunctionType.RELU6: sum = Math.max(0f, Math.min(6f, sum)); break;
          default: throw new IllegalStateException("The stand-in interpreter cannot apply activation "
              + ActivationFunctionType.name(activation));
        }
        out.set(batch * units + u, sum);
      }
    }
  }

  /** Softmax with the given beta over the last axis. */
  private static void softmax(StandInTensor in, float beta, StandInTensor out) {
    float[] x = in.values();
    int depth = in.shape()[in.numDimensions() - 1];
    for (int row = 0; row < x.length; row += depth) {
      float max = Float.NEGATIVE_INFINITY, sum = 0f;
      for (int i = row; i < row + depth; i++) max = Math.max(max, x[i]);
      float[] e = new float[depth];
      for (int i = 0; i < depth; i++) sum += e[i] = (float) Math.exp(beta * (x[row + i] - max));
      for (int i = 0; i < depth; i++) out.set(row + i, e[i] / sum);
    }
  }

  /** A tensor of the model: its description from the flatbuffer and its data on the Java heap. */
  static final class StandInTensor implements Tensor {
    private final int index;
    private final String name;
    private final DataType dataType;
    private final int[] shape;
    private final int[] shapeSignature;
    private final QuantizationParams quantization;
    private final ByteBuffer data;

    StandInTensor(int index, org.tensorflow.lite.schema.Tensor tensor, Model model) {
      this.index = index;
      name = tensor.name();
      dataType = dataType(tensor.type());
      shape = new int[tensor.shapeLength()];
      for (int i = 0; i < shape.length; i++) shape[i] = tensor.shape(i);
      if (tensor.shapeSignatureLength() > 0) {
        shapeSignature = new int[tensor.shapeSignatureLength()];
        for (int i = 0; i < shapeSignature.length; i++) shapeSignature[i] = tensor.shapeSignature(i);
      } else {
        shapeSignature = shape.clone();
      }
      // Only the first scale and zero point are kept, so a tensor quantized per channel is read
      // and written with one scale for all channels, unlike TensorFlow Lite, which applies one per
      // channel.
      QuantizationParameters q = tensor.quantization();
      quantization = q != null && q.scaleLength() > 0 && q.zeroPointLength() > 0
          ? new QuantizationParams(q.scale(0), (int) q.zeroPoint(0))
          : new QuantizationParams(0f, 0);
      data = ByteBuffer.allocate(numBytes()).order(ByteOrder.nativeOrder());
      ByteBuffer constant = model.buffers((int) tensor.buffer()).dataAsByteBuffer();
      if (constant != null) data.put(constant).rewind();
    }

    private static DataType dataType(byte type) {
      switch (type) {
        case TensorType.FLOAT32: return DataType.FLOAT32;
        case TensorType.INT32: return DataType.INT32;
        case TensorType.UINT8: return DataType.UINT8;
        case TensorType.INT64: return DataType.INT64;
        case TensorType.INT8: return DataType.INT8;
        default: throw new IllegalArgumentException("The stand-in interpreter does not support tensor type "
            + TensorType.name(type));
      }
    }

    void copyFrom(Object src) {
      // TensorFlow Lite also takes Java arrays and other buffer types as inputs; here anything but
      // a ByteBuffer throws.
      if (!(src instanceof ByteBuffer)) {
        throw new IllegalArgumentException("The stand-in interpreter takes inputs as ByteBuffer only");
      }
      // Like the native copy of a direct buffer: the whole buffer, whatever its position.
      ByteBuffer source = ((ByteBuffer) src).duplicate();
      source.clear();
      // The byte count must match exactly; for example a FLOAT32 tensor of shape [1, 4] needs a
      // 16-byte buffer, and a larger one is refused rather than partly read.
      if (source.capacity() != numBytes()) {
        throw new IllegalArgumentException(String.format(
            "Cannot copy to a TensorFlowLite tensor (%s) with %d bytes from a Java Buffer with %d bytes.",
            name, numBytes(), source.capacity()));
      }
      data.put(source).rewind();
    }

    void copyTo(Object dst) {
      if (!(dst instanceof ByteBuffer)) {
        throw new IllegalArgumentException("The stand-in interpreter gives outputs as ByteBuffer only");
      }
      ByteBuffer target = (ByteBuffer) dst;
      if (target.capacity() < numBytes()) {
        throw new IllegalArgumentException(String.format(
            "Cannot copy from a TensorFlowLite tensor (%s) with %d bytes to a Java Buffer with %d bytes.",
            name, numBytes(), target.capacity()));
      }
      target.put(data.duplicate());
    }

    /** The dequantized values. */
    float[] values() {
      float[] values = new float[numElements()];
      for (int i = 0; i < values.length; i++) {
        float raw;
        switch (dataType) {
          case FLOAT32: raw = data.getFloat(4 * i); break;
          case INT32: raw = data.getInt(4 * i); break;
          case UINT8: raw = data.get(i) & 0xff; break;
          case INT64: raw = data.getLong(8 * i); break;
          default: raw = data.get(i);
        }
        float scale = quantization.getScale();
        values[i] = scale == 0f ? raw : scale * (raw - quantization.getZeroPoint());
      }
      return values;
    }

    /** Stores a value, quantized to this tensor's type. */
    void set(int i, float value) {
      if (dataType == DataType.FLOAT32) {
        data.putFloat(4 * i, value);
        return;
      }
      float scale = quantization.getScale();
      // Quantized results are rounded from a float computation, so an INT8 or UINT8 output can
      // differ by one step from TensorFlow Lite's integer kernels.
      long q = Math.round(scale == 0f ? value : value / scale + quantization.getZeroPoint());
      switch (dataType) {
        case INT32: data.putInt(4 * i, (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, q))); break;
        case UINT8: data.put(i, (byte) Math.max(0, Math.min(255, q))); break;
        case INT64: data.putLong(8 * i, q); break;
        default: data.put(i, (byte) Math.max(-128, Math.min(127, q)));
      }
    }

    @Override
    public DataType dataType() {
      return dataType;
    }

    @Override
    public int numDimensions() {
      return shape.length;
    }

    @Override
    public int numBytes() {
      return numElements() * dataType.byteSize();
    }

    @Override
    public int numElements() {
      int n = 1;
      for (int d : shape) n *= d;
      return n;
    }

    @Override
    public int[] shape() {
      return shape.clone();
    }

    @Override
    public int[] shapeSignature() {
      return shapeSignature.clone();
    }

    @Override
    public int index() {
      return index;
    }

    @Override
    public String name() {
      return name;
    }

    @Override
    public QuantizationParams quantizationParams() {
      return quantization;
    }

    @Override
    public ByteBuffer asReadOnlyBuffer() {
      return data.asReadOnlyBuffer().order(data.order());
    }
  }
}
