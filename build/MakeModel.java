/*
 * main turns the LABELS table into quantized weight rows and int32 biases, wraps them with the
 * MEAN axes and the metadata flatbuffer in buffers, and links tensors, operators and buffers to
 * one another purely by array index. The helpers buffer, tensor, operator and opcode each fill one
 * object-API record of the TFLite schema, while littleEndianInts and toBytes produce the raw bytes
 * the buffers hold. Once ModelT is packed into a flatbuffer, appendStoredZip adds the label list
 * behind it, and the whole byte stream is written to OUTPUT in one call. Label lines, weight rows
 * and bias entries all follow the LABELS order, so output index i belongs to line i of the label
 * file.
 */
import com.google.flatbuffers.FlatBufferBuilder;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.CRC32;
import org.tensorflow.lite.schema.BufferT;
import org.tensorflow.lite.schema.BuiltinOperator;
import org.tensorflow.lite.schema.BuiltinOptions;
import org.tensorflow.lite.schema.BuiltinOptionsUnion;
import org.tensorflow.lite.schema.FullyConnectedOptionsT;
import org.tensorflow.lite.schema.MetadataT;
import org.tensorflow.lite.schema.Model;
import org.tensorflow.lite.schema.ModelT;
import org.tensorflow.lite.schema.OperatorCodeT;
import org.tensorflow.lite.schema.OperatorT;
import org.tensorflow.lite.schema.QuantizationParametersT;
import org.tensorflow.lite.schema.ReducerOptionsT;
import org.tensorflow.lite.schema.SoftmaxOptionsT;
import org.tensorflow.lite.schema.SubGraphT;
import org.tensorflow.lite.schema.TensorT;
import org.tensorflow.lite.schema.TensorType;
import org.tensorflow.lite.support.metadata.schema.AssociatedFileT;
import org.tensorflow.lite.support.metadata.schema.AssociatedFileType;
import org.tensorflow.lite.support.metadata.schema.ModelMetadata;
import org.tensorflow.lite.support.metadata.schema.ModelMetadataT;
import org.tensorflow.lite.support.metadata.schema.SubGraphMetadataT;
import org.tensorflow.lite.support.metadata.schema.TensorMetadataT;

/**
 * Writes the app's bird classifier, src/main/assets/lite-model_aiy_vision_classifier_birds_V1_3.tflite:
 * a small TensorFlow Lite model made by this project. Input: a 1x224x224x3 uint8 image (scale 1/128,
 * zero point 128, i.e. pixels in [-1, 1]); output: 1xN uint8 probabilities (scale 1/256, zero point 0),
 * one per label. The graph is MEAN (the image's mean colour) -> FULLY_CONNECTED -> SOFTMAX: every
 * label has a prototype colour below, and its logit is -K times the squared distance from the mean
 * colour to that prototype (written as weights 2Kp and bias -K|p|^2), so the label whose colour is
 * nearest the photo's mean colour scores highest. The labels travel as the model metadata's
 * associated file probability-labels-en.txt (TENSOR_AXIS_LABELS), in a zip appended to the model
 * the way the TFLite metadata populator packs it.
 *
 * Run from the project folder (class path: the tensorflow-lite-metadata and flatbuffers-java jars):
 * java -cp $HOME/.m2/repository/org/tensorflow/tensorflow-lite-metadata/0.4.4/tensorflow-lite-metadata-0.4.4.jar:$HOME/.m2/repository/com/google/flatbuffers/flatbuffers-java/1.12.0/flatbuffers-java-1.12.0.jar build/MakeModel.java
 */
public class MakeModel {
    /**
     * A relative path, so the program must run from the project folder, and src/main/assets must
     * already exist for Files.write to succeed; any earlier model there is replaced.
     */
    static final String OUTPUT = "src/main/assets/lite-model_aiy_vision_classifier_birds_V1_3.tflite";
    /**
     * Both metadata() and the appended zip use this name, so the associated file named in the
     * metadata is the entry actually stored.
     */
    static final String LABEL_FILE = "probability-labels-en.txt";

    /** Label, then its prototype colour (red, green, blue). */
    static final Object[][] LABELS = {
        {"background", 128, 128, 128},
        {"sky", 120, 175, 235},
        {"foliage", 60, 125, 50},
        {"Struthio camelus", 75, 65, 60},
        {"Dendrocopos major", 190, 40, 50},
        {"Dendrocoptes medius", 235, 165, 170},
        {"Dryobates minor", 225, 225, 215},
        {"Dryocopus martius", 15, 15, 20},
        {"Picus viridis", 135, 180, 60},
        {"Jynx torquilla", 150, 120, 95},
        {"Picoides pubescens", 195, 200, 245},
        {"Fringilla coelebs", 195, 115, 85},
        {"Fringilla montifringilla", 245, 145, 45},
        {"Carduelis carduelis", 230, 205, 35},
        {"Chloris chloris", 110, 150, 20},
        {"Pyrrhula pyrrhula", 235, 100, 125},
        {"Coccothraustes coccothraustes", 165, 95, 55},
        {"Carduelis cannabina", 130, 50, 65},
        {"Serinus mozambicus", 250, 240, 120},
        {"Loxia curvirostra", 210, 80, 20},
    };
    /** Sharpness of the scores: logit = -K * squared distance, colours scaled to [-1, 1]. */
    static final float K = 6f;

    /**
     * Input scale 1/128 with zero point 128 maps code 0 to -1 and code 255 to about 0.992; output
     * scale 1/256 with zero point 0 maps code 255 to about 0.996.
     */
    static final float INPUT_SCALE = 1f / 128, OUTPUT_SCALE = 1f / 256;
    /**
     * A weight holds 2Kp for p in [-1, 1], a span of 4K = 24 split into 255 steps around zero
     * point 128, so one step is about 0.094.
     */
    static final float WEIGHT_SCALE = 4 * K / 255;
    /**
     * The logits tensor spans -54 to -54 + 15K = 36 in steps of 90/255, about 0.353. The computed
     * logits leave out -K|m|^2, which is the same for every label and is ignored by softmax, so
     * they can be positive.
     */
    static final float LOGIT_MIN = -9 * K, LOGIT_SCALE = 15 * K / 255;

    public static void main(String[] args) throws Exception {
        int n = LABELS.length;
        // Row-major n by 3: entries 3i to 3i + 2 are label i's red, green and blue, matching the
        // {n, 3} shape given to colour_weights.
        int[] weights = new int[n * 3];
        int[] bias = new int[n];
        StringBuilder labels = new StringBuilder();
        for (int i = 0; i < n; i++) {
            // Each label ends with a newline, so line i of the label file names output i.
            labels.append(LABELS[i][0]).append('\n');
            float squared = 0;
            for (int c = 0; c < 3; c++) {
                // Maps a channel from 0..255 onto [-1, 1]: 0 gives -1, 255 gives 1, and 128 gives
                // about 0.0039.
                float p = ((Integer) LABELS[i][c + 1] - 127.5f) / 127.5f;
                squared += p * p;
                // Before rounding, 2Kp / WEIGHT_SCALE simplifies to c - 127.5 for channel value c,
                // so the stored code lands within one of the colour value itself; sky's blue 235
                // gives about 107.5 + 128. The clamp keeps every code inside uint8.
                weights[i * 3 + c] = Math.max(0, Math.min(255, Math.round(2 * K * p / WEIGHT_SCALE) + 128));
            }
            // The bias is counted in units of INPUT_SCALE * WEIGHT_SCALE, about 0.000735, the
            // scale an int32 bias beside uint8 input and weights is read at. For background,
            // squared is about 0.000046 and the bias rounds to 0. For Dryocopus martius (15, 15,
            // 20), squared is about 2.27, -K * squared is about -13.6, and the bias is about
            // -18,500.
            bias[i] = Math.round(-K * squared / (INPUT_SCALE * WEIGHT_SCALE));
        }

        // Built before the buffer list because its bytes become buffer 4, the index metadataEntry
        // points to.
        byte[] metadata = metadata();
        // Index 0 is the empty buffer that every tensor without constant data points to. Index 1
        // holds the MEAN axes 1 and 2 (height and width), 2 the weights, 3 the biases and 4 the
        // metadata.
        BufferT[] buffers = {
            buffer(new byte[0]),
            buffer(littleEndianInts(1, 2)),
            buffer(toBytes(weights)),
            buffer(littleEndianInts(bias)),
            buffer(metadata),
        };
        // Tensor indices 0 to 6 are what the operators and the graph's inputs and outputs name.
        // mean_colour keeps the image's scale and zero point, since an average stays in the same
        // range. mean_axes passes scale 0 and so gets no quantization. The logits zero point is
        // round(54 / 0.353) = 153.
        TensorT[] tensors = {
            tensor("image", new int[] {1, 224, 224, 3}, TensorType.UINT8, 0, INPUT_SCALE, 128),
            tensor("mean_axes", new int[] {2}, TensorType.INT32, 1, 0, 0),
            tensor("mean_colour", new int[] {1, 3}, TensorType.UINT8, 0, INPUT_SCALE, 128),
            tensor("colour_weights", new int[] {n, 3}, TensorType.UINT8, 2, WEIGHT_SCALE, 128),
            tensor("colour_bias", new int[] {n}, TensorType.INT32, 3, INPUT_SCALE * WEIGHT_SCALE, 0),
            tensor("logits", new int[] {1, n}, TensorType.UINT8, 0, LOGIT_SCALE, Math.round(-LOGIT_MIN / LOGIT_SCALE)),
            tensor("probability", new int[] {1, n}, TensorType.UINT8, 0, OUTPUT_SCALE, 0),
        };
        // With keepDims false the reduced height and width axes are dropped, so MEAN turns {1,
        // 224, 224, 3} into {1, 3}, the shape declared for mean_colour.
        ReducerOptionsT mean = new ReducerOptionsT();
        mean.setKeepDims(false);
        SoftmaxOptionsT softmax = new SoftmaxOptionsT();
        // Beta 1 applies softmax to the logits unscaled, so K alone sets how sharp the
        // probabilities are.
        softmax.setBeta(1f);
        // The first argument indexes the operator codes set on the model below, in the same MEAN,
        // FULLY_CONNECTED, SOFTMAX order. FULLY_CONNECTED reads tensors 2, 3 and 4 as input,
        // weights and bias.
        OperatorT[] operators = {
            operator(0, new int[] {0, 1}, 2, BuiltinOptions.ReducerOptions, mean),
            operator(1, new int[] {2, 3, 4}, 5, BuiltinOptions.FullyConnectedOptions, new FullyConnectedOptionsT()),
            operator(2, new int[] {5}, 6, BuiltinOptions.SoftmaxOptions, softmax),
        };
        SubGraphT graph = new SubGraphT();
        graph.setName("main");
        graph.setTensors(tensors);
        // Only tensor 0 is fed and only tensor 6 is read; every other tensor is internal to the
        // graph.
        graph.setInputs(new int[] {0});
        graph.setOutputs(new int[] {6});
        graph.setOperators(operators);

        MetadataT metadataEntry = new MetadataT();
        metadataEntry.setName("TFLITE_METADATA");
        // Must be the index of the metadata bytes in buffers above.
        metadataEntry.setBuffer(4);
        ModelT model = new ModelT();
        // 3 is the schema version the TFLite format uses for current models.
        model.setVersion(3);
        model.setDescription("Bird classifier by mean colour, made by build/MakeModel.java");
        model.setOperatorCodes(new OperatorCodeT[] {
            opcode(BuiltinOperator.MEAN), opcode(BuiltinOperator.FULLY_CONNECTED), opcode(BuiltinOperator.SOFTMAX)});
        model.setSubgraphs(new SubGraphT[] {graph});
        model.setBuffers(buffers);
        model.setMetadata(new MetadataT[] {metadataEntry});

        FlatBufferBuilder builder = new FlatBufferBuilder();
        // finishModelBuffer also writes the schema's file identifier, which lets readers recognise
        // the bytes as a TFLite model.
        Model.finishModelBuffer(builder, Model.pack(builder, model));
        // The builder fills its buffer from the back, and sizedByteArray copies out only the
        // finished bytes.
        byte[] flatbuffer = builder.sizedByteArray();

        ByteArrayOutputStream file = new ByteArrayOutputStream();
        file.write(flatbuffer);
        // file already holds the flatbuffer, so the zip's offsets, taken from file's current size,
        // land on the right bytes.
        appendStoredZip(file, LABEL_FILE, labels.toString().getBytes(StandardCharsets.UTF_8));
        Files.write(Path.of(OUTPUT), file.toByteArray());
        System.out.println("Wrote " + OUTPUT + " (" + file.size() + " bytes, " + n + " labels)");
    }

    /** The ModelMetadata flatbuffer (file identifier M001) naming the label file of the output. */
    static byte[] metadata() {
        AssociatedFileT labelFile = new AssociatedFileT();
        labelFile.setName(LABEL_FILE);
        labelFile.setDescription("Labels for the categories that the model can recognize.");
        // TENSOR_AXIS_LABELS pairs the file's lines, in order, with the positions of the output
        // tensor's label axis.
        labelFile.setType(AssociatedFileType.TENSOR_AXIS_LABELS);
        labelFile.setLocale("en");
        TensorMetadataT input = new TensorMetadataT();
        input.setName("image");
        input.setDescription("Input image to be classified: 224x224 RGB, pixels in [-1, 1] quantized to uint8.");
        TensorMetadataT output = new TensorMetadataT();
        output.setName("probability");
        output.setDescription("Probabilities of the labels respectively.");
        // The label file is attached to the output tensor because the lines name that tensor's
        // positions.
        output.setAssociatedFiles(new AssociatedFileT[] {labelFile});
        SubGraphMetadataT graph = new SubGraphMetadataT();
        graph.setInputTensorMetadata(new TensorMetadataT[] {input});
        graph.setOutputTensorMetadata(new TensorMetadataT[] {output});
        ModelMetadataT metadata = new ModelMetadataT();
        metadata.setName("Bird classifier");
        metadata.setDescription("Ranks bird labels by the image's mean colour; a small model made by the project.");
        metadata.setVersion("1");
        metadata.setSubgraphMetadata(new SubGraphMetadataT[] {graph});
        // Declares the oldest metadata parser version expected to read this flatbuffer.
        metadata.setMinParserVersion("1.0.0");
        FlatBufferBuilder builder = new FlatBufferBuilder();
        ModelMetadata.finishModelMetadataBuffer(builder, ModelMetadata.pack(builder, metadata));
        return builder.sizedByteArray();
    }

    /**
     * BufferT keeps its data as ints, one per byte. Masking with 0xff turns a signed byte such as
     * -20 back into 236.
     */
    static BufferT buffer(byte[] bytes) {
        int[] data = new int[bytes.length];
        for (int i = 0; i < bytes.length; i++) data[i] = bytes[i] & 0xff;
        BufferT buffer = new BufferT();
        buffer.setData(data);
        return buffer;
    }

    /**
     * Each quantized tensor gets exactly one scale and one zero point, so its quantization is per
     * tensor.
     */
    static TensorT tensor(String name, int[] shape, byte type, int buffer, float scale, long zeroPoint) {
        TensorT tensor = new TensorT();
        tensor.setName(name);
        tensor.setShape(shape);
        tensor.setType(type);
        tensor.setBuffer(buffer);
        // Scale 0 means unquantized. Only mean_axes passes it, so only that INT32 tensor has no
        // quantization parameters.
        if (scale != 0) {
            QuantizationParametersT q = new QuantizationParametersT();
            q.setScale(new float[] {scale});
            q.setZeroPoint(new long[] {zeroPoint});
            tensor.setQuantization(q);
        }
        return tensor;
    }

    /**
     * Every operator here has a single output. optionsType tells the union which schema table the
     * options object is.
     */
    static OperatorT operator(int opcode, int[] inputs, int output, byte optionsType, Object options) {
        BuiltinOptionsUnion union = new BuiltinOptionsUnion();
        union.setType(optionsType);
        union.setValue(options);
        OperatorT operator = new OperatorT();
        operator.setOpcodeIndex(opcode);
        operator.setInputs(inputs);
        operator.setOutputs(new int[] {output});
        operator.setBuiltinOptions(union);
        return operator;
    }

    /**
     * Both the deprecated byte field and the int field are set, so readers of either field find
     * the same operator; the three builtins used here fit in the byte.
     */
    static OperatorCodeT opcode(int builtin) {
        OperatorCodeT code = new OperatorCodeT();
        code.setDeprecatedBuiltinCode((byte) builtin);
        code.setBuiltinCode(builtin);
        code.setVersion(1);
        return code;
    }

    /**
     * TFLite buffer data is little-endian, so each int32 is written low byte first; 1 becomes 01
     * 00 00 00.
     */
    static byte[] littleEndianInts(int... values) {
        ByteBuffer buffer = ByteBuffer.allocate(4 * values.length).order(ByteOrder.LITTLE_ENDIAN);
        for (int v : values) buffer.putInt(v);
        return buffer.array();
    }

    /**
     * Keeps only the low 8 bits of each int. Weights hold 0..255, so 236 becomes byte -20, which
     * buffer() masks back to 236.
     */
    static byte[] toBytes(int[] values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) bytes[i] = (byte) values[i];
        return bytes;
    }

    /**
     * Appends a zip holding one stored (uncompressed) file. Its offsets count from the start of the
     * whole file, as the metadata extractor reads them; the archive has no comment.
     */
    static void appendStoredZip(ByteArrayOutputStream out, String name, byte[] content) {
        // The headers' name-length fields count bytes, so the name is encoded before it is
        // measured.
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        // The same CRC-32 goes into both the local and the central header, and readers check it
        // against the content.
        CRC32 crc = new CRC32();
        crc.update(content);
        // Taken before anything is written, so it is the position of the local header counted from
        // the start of out, model bytes included.
        int localOffset = out.size();
        // 30 fixed local-header bytes plus the name. Compression method 0 stores the content as
        // is, so the compressed and uncompressed sizes are both content.length, and the
        // extra-field length is 0.
        ByteBuffer local = ByteBuffer.allocate(30 + nameBytes.length).order(ByteOrder.LITTLE_ENDIAN);
        local.putInt(0x04034b50).putShort((short) 10).putShort((short) 0).putShort((short) 0)
            .putShort((short) 0).putShort((short) 0x21)
            .putInt((int) crc.getValue()).putInt(content.length).putInt(content.length)
            .putShort((short) nameBytes.length).putShort((short) 0).put(nameBytes);
        out.writeBytes(local.array());
        out.writeBytes(content);
        // The central directory starts right after the content; the end record points here.
        int centralOffset = out.size();
        // 46 fixed bytes plus the name: version 10 made and needed, method 0, no extra field,
        // comment or attributes, then localOffset, so readers can jump back to the entry.
        ByteBuffer central = ByteBuffer.allocate(46 + nameBytes.length).order(ByteOrder.LITTLE_ENDIAN);
        central.putInt(0x02014b50).putShort((short) 10).putShort((short) 10).putShort((short) 0)
            .putShort((short) 0).putShort((short) 0).putShort((short) 0x21)
            .putInt((int) crc.getValue()).putInt(content.length).putInt(content.length)
            .putShort((short) nameBytes.length).putShort((short) 0).putShort((short) 0)
            .putShort((short) 0).putShort((short) 0).putInt(0).putInt(localOffset).put(nameBytes);
        out.writeBytes(central.array());
        // End record: disk numbers 0, one entry on this disk and one in total, then the central
        // directory's size and offset and a comment length of 0. With no comment, readers find
        // this record exactly 22 bytes before the end.
        ByteBuffer end = ByteBuffer.allocate(22).order(ByteOrder.LITTLE_ENDIAN);
        end.putInt(0x06054b50).putShort((short) 0).putShort((short) 0).putShort((short) 1).putShort((short) 1)
            .putInt(central.capacity()).putInt(centralOffset).putShort((short) 0);
        out.writeBytes(end.array());
    }
}
