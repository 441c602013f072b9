/*
 * Writes any object in a binary form chosen by its runtime type. Boxed Byte, Short, Integer, Long
 * and Boolean values and Strings are written directly, and a Collection is written as a varint
 * count followed by its elements. Any other object is written field by field across its class
 * hierarchy. Only fields marked with BinSerializeOptions are written, each through the serializer
 * the static map holds for its eosType, so POJO and DEFAULT fields recurse into another
 * DefaultSerializer.
 */
package org.brivobex.eos.fc.serializers;

import java.io.IOException;
import java.io.ObjectOutput;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.brivobex.eos.fc.EOSTypeEnum;
import org.brivobex.eos.fc.annotations.BinSerializeOptions;
import org.brivobex.eos.fc.helper.ReflectionHelper;

public class DefaultSerializer implements EosSerializer<Object> {
    private static final Logger log = LoggerFactory.getLogger(DefaultSerializer.class);

    public static DefaultSerializer INSTANCE = new DefaultSerializer();
    private DefaultSerializer(){}
    @Override
    public void serialize(ObjectOutput fcout, Object obj) throws IOException {
        if (tryWriteBasicTypes(fcout, obj)){
            return;
        }

        if(tryWriteCollections(fcout, obj)){
            return;
        }

        // Superclass fields come before subclass fields, so the wire layout follows the annotated
        // declarations from the top of the hierarchy down.
        Iterable<Field> fields = ReflectionHelper.getFieldsUpTo(obj.getClass(), Object.class);
        for(Field field : fields) {
            handleField(fcout, obj, field);
        }
    }

    private boolean tryWriteBasicTypes(ObjectOutput fcout, Object obj) throws IOException {
        if (obj instanceof Byte) {
            fcout.writeByte((Byte) obj);
            return true;
        } else if (obj instanceof Short) {
            fcout.writeShort((Short) obj);
            return true;
        } else if (obj instanceof Integer) {
            fcout.writeInt((Integer) obj);
            return true;
        } else if (obj instanceof Long) {
            fcout.writeLong((Long) obj);
            return true;
        } else if (obj instanceof Boolean) {
            fcout.writeBoolean((Boolean) obj);
            return true;
        } else if(obj instanceof String) {
            // The prefix counts UTF-8 bytes, not chars: "ab" gives 02 61 62, while "é" gives 02 C3
            // A9.
            byte[] bytes = obj.toString().getBytes("utf-8");
            FCUnsignedIntSerializer.INSTANCE.serialize(fcout, Long.valueOf(bytes.length));
            for (byte b : bytes) {
                fcout.writeByte(b);
            }
            return true;
        }
        return false;
    }

    private boolean tryWriteCollections(ObjectOutput fcout, Object obj) throws IOException {
        if (obj instanceof Collection) {
            Collection collection = (Collection) obj;
            // Elements are not filtered: basic ones use the direct writes above, and anything
            // else, nested collections included, goes to fcout.writeObject.
            FCUnsignedIntSerializer.INSTANCE.serialize(fcout, Long.valueOf(collection.size()));
            for (Object element : collection) {
                if (!tryWriteBasicTypes(fcout, element)) {
                    fcout.writeObject(element);
                }
            }
            return true;
        }

        return false;
    }

    private void handleField(ObjectOutput fcout, Object obj, Field field) throws IOException {
        BinSerializeOptions[] options = field.getAnnotationsByType(BinSerializeOptions.class);
        // Unannotated fields contribute no bytes at all.
        if (options == null || options.length == 0) {
            return ;
        }
        EOSTypeEnum eosTypeEnum = options[0].eosType();
        // Only options[0] is used, and a constant with no entry in the map, such as
        // FC_SIGNED_INT32, makes the field fail here.
        EosSerializer serializer = serializers.get(eosTypeEnum);
        if (serializer == null) {
            throw new IOException("程序未指定eosType{"+ eosTypeEnum +"}对应的序列化器, field:" + field);
        }
        try {
            // Needed so that private fields can be read.
            field.setAccessible(true);
            Object value = field.get(obj);
            // A numeric or Boolean value on a DEFAULT field is refused, so each such field must
            // name its width, while numbers still go through as collection elements.
            if (ReflectionHelper.isNumericTypedObject(value) &&
                    eosTypeEnum.equals(EOSTypeEnum.DEFAULT)) {
                throw new IOException("整型只能作为容器元素而被序列化，如果是字段，请显式指定使用哪种宽度的序列化器");
            }
            serializer.serialize(fcout, field.get(obj));
        } catch (Exception ex) {
            log.error("Exception happens during serialize class{} field {} {}", obj.getClass(), field.getName(), ex);
            throw new IOException(ex);
        }
    }

    /**
     * Lookup table for handleField, built once when the class loads; a new EOSTypeEnum constant
     * needs an entry here before fields can use it.
     */
    private static Map<EOSTypeEnum, EosSerializer> serializers = new HashMap<EOSTypeEnum, EosSerializer>() {{
        put(EOSTypeEnum.FC_UNSIGNED_INT32, FCUnsignedIntSerializer.INSTANCE);
        put(EOSTypeEnum.BYTES, BinarySerializer.INSTANCE);
        put(EOSTypeEnum.NAME, new NameSerializer());
        put(EOSTypeEnum.EXTENSIONS_TYPE, new ExtensionTypeSerializer());
        put(EOSTypeEnum.TIME_POINT_SEC, new TimePointSecSerializer());
        put(EOSTypeEnum.UINT8, new Uint8Serializer());
        put(EOSTypeEnum.UINT16, (new Uint16Serializer()));
        put(EOSTypeEnum.UINT32, (new Uint32Serializer()));
        put(EOSTypeEnum.POJO,  (new DefaultSerializer()));
        put(EOSTypeEnum.DEFAULT, (new DefaultSerializer()));//如果是Long/Integer之类的数值类型，会被特殊处理，请不要依赖于DEFAULT相关的序列化逻辑
    }};

}
