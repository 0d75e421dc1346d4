package com.lorvoza.bcl_ble_flutter.protocol.binary.struct;

import java.util.List;

/**
 * A fixed binary layout read and written by codec.ByteUtils.readStruct/writeStruct. Subclasses
 * need a public no-argument constructor and name their fields in wire order.
 */
public abstract class BinaryStruct {
    public abstract List<String> getFieldNames();
}
