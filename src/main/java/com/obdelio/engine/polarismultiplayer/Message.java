/*
 * Base for all messages: it holds a 16-bit opcode and leaves payload encoding and size to
 * subclasses. hashCode chains the opcode, the size and the subclass payload through an accumulator
 * that multiplies by 37, seeded with 47. toString, hashCode and putHeader(buf) all call getSize(),
 * so a subclass that must be prepared has to be prepared first.
 */
package com.obdelio.engine.polarismultiplayer;

import java.lang.reflect.Array;
import java.nio.ByteBuffer;

public abstract class Message {
    public static final short SERVICE_OPCODE_LIMIT = 4095;
    private static final int hashLeaf = 37;
    private static final int hashSeed = 47;
    private static final Package protoPackage = Message.class.getPackage();
    protected final short opcode;

    public abstract void encode(ByteBuffer byteBuffer);

    public abstract int getSize();

    protected static int hash(int acc, boolean x) {
        return (acc * 37) + (x ? 1 : 0);
    }

    protected static int hash(int acc, char x) {
        return (acc * 37) + x;
    }

    protected static int hash(int acc, int x) {
        return (acc * 37) + x;
    }

    protected static int hash(int acc, long x) {
        // Folds the high 32 bits into the low 32 before mixing.
        return (acc * 37) + ((int) (x ^ (x >>> 32)));
    }

    protected static int hash(int acc, float x) {
        return hash(acc, Float.floatToIntBits(x));
    }

    protected static int hash(int acc, double x) {
        return hash(acc, Double.doubleToLongBits(x));
    }

    // Arrays are hashed element by element.
    protected static int hash(int acc, Object x) {
        if (x == null) {
            return hash(acc, 0);
        }
        if (!x.getClass().isArray()) {
            return hash(acc, x.hashCode());
        }
        // Elements go back through this same method, so nested arrays are walked recursively and
        // boxed primitives use their own hashCode; an empty array leaves acc unchanged.
        int i = 0;
        int oldAcc = acc;
        int length = Array.getLength(x);
        while (i < length) {
            oldAcc = hash(oldAcc, Array.get(x, i));
            i++;
        }
        return oldAcc;
    }

    protected Message(short opcode) {
        this.opcode = opcode;
    }

    public short getOpcode() {
        return this.opcode;
    }

    @Override
    public int hashCode() {
        // With opcode 2 and size 0: 47×37+2 = 1741, then 1741×37+0 = 64417, which is then passed
        // to payload_hashCode.
        return payload_hashCode(hash(hash(47, this.opcode), getSize()));
    }

    protected int payload_hashCode(int acc) {
        return acc;
    }

    protected void payload_toString(StringBuilder sb) {
    }

    public void prepare() {
    }

    public boolean sentByService() {
        return this.opcode < SERVICE_OPCODE_LIMIT;
    }

    @Override
    public String toString() {
        String buf;
        StringBuilder sb = new StringBuilder(64);
        sb.append("[");
        Class<?> myClass = getClass();
        // Classes in this package are shown by the text after the last '.', others by full name,
        // giving for example "[GenericMessage, 12 bytes, 0x201] ".
        if (myClass.getPackage().equals(protoPackage)) {
            String className = myClass.getName();
            buf = className.substring(className.lastIndexOf(46) + 1);
        } else {
            buf = myClass.getName();
        }
        sb.append(buf);
        sb.append(
                ", " + getSize() + " bytes, 0x" + Integer.toHexString(getOpcode()) + "] ");
        return sb.toString();
    }

    public void putHeader(ByteBuffer buf) {
        // Writes a 4-byte header, size then opcode, each as a short; sizes above 32767 turn
        // negative in the cast.
        buf.putShort((short) getSize()).putShort(this.opcode);
    }

    public void putHeader(ByteBuffer buf, int size) {
        buf.putShort((short) size).putShort(this.opcode);
    }
}
