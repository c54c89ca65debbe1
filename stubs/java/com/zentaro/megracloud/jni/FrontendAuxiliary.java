/*
 * Stand-in for the native auxiliary crypto environment of the cloud SDK (see FrontendCloud).
 * The installation has one AES-256 key, made at the first EnvInit and shared by every environment,
 * and the keys of provisioned peers. A stream (direction 1 encrypt, 2 decrypt) uses the own key
 * for peer "" and the peer's key otherwise; each process call handles one whole message with
 * AES/GCM, the output being the 12 byte IV followed by the cipher text and its 16 byte tag.
 * Backup gives the keys as recovery text, recover puts them back; propagation is the own key, which
 * a peer provisions under this installation's identifier.
 */
package com.zentaro.megracloud.jni;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class FrontendAuxiliary {

    static class Env extends FrontendCloud.Context {
        final Map<Integer, Object[]> streams = new HashMap<>();
        int nextStream = 1;
    }

    private static final SecureRandom _random = new SecureRandom();
    private static SecretKey _key;
    private static final Map<String, SecretKey> _peers = new LinkedHashMap<>();

    public static long EnvInit(boolean production) {
        synchronized (FrontendCloud.LOCK) {
            try {
                if (_key == null) {
                    KeyGenerator generator = KeyGenerator.getInstance("AES");
                    generator.init(256);
                    _key = generator.generateKey();
                }
            } catch (GeneralSecurityException e) {
                return 0;
            }
            return FrontendCloud.open(new Env());
        }
    }

    public static void EnvDestroy(long ctxEnv) {
        synchronized (FrontendCloud.LOCK) {
            FrontendCloud.close(ctxEnv);
        }
    }

    public static String EnvError(long ctxEnv) {
        synchronized (FrontendCloud.LOCK) {
            return FrontendCloud.error(ctxEnv);
        }
    }

    public static boolean EnvBackup(long ctxEnv, FrontendAuxiliaryEnvBackupCb callback) {
        synchronized (FrontendCloud.LOCK) {
            if (FrontendCloud.get(ctxEnv, Env.class) == null) return false;
            Base64.Encoder b64 = Base64.getEncoder();
            StringBuilder recovery = new StringBuilder(b64.encodeToString(_key.getEncoded()));
            for (Map.Entry<String, SecretKey> peer : _peers.entrySet())
                recovery.append(';').append(b64.encodeToString(peer.getKey().getBytes())).append(':').append(b64.encodeToString(peer.getValue().getEncoded()));
            callback.onEnvBackup(recovery.toString());
            return true;
        }
    }

    public static boolean EnvRecover(long ctxEnv, String recovery) {
        synchronized (FrontendCloud.LOCK) {
            Env e = FrontendCloud.get(ctxEnv, Env.class);
            if (e == null) return false;
            try {
                String[] entries = recovery.split(";");
                SecretKey key = key(entries[0]);
                Map<String, SecretKey> peers = new LinkedHashMap<>();
                for (int i = 1; i < entries.length; i++) {
                    String[] peer = entries[i].split(":");
                    peers.put(new String(Base64.getDecoder().decode(peer[0])), key(peer[1]));
                }
                _key = key;
                _peers.clear();
                _peers.putAll(peers);
                return true;
            } catch (RuntimeException ex) {
                return FrontendCloud.fail(e, "Invalid recovery data");
            }
        }
    }

    public static boolean EnvPeerPropagate(long ctxEnv, FrontendAuxiliaryEnvPeerPropagateCb callback) {
        synchronized (FrontendCloud.LOCK) {
            if (FrontendCloud.get(ctxEnv, Env.class) == null) return false;
            callback.onEnvPeerPropagate(Base64.getEncoder().encodeToString(_key.getEncoded()));
            return true;
        }
    }

    public static boolean EnvPeerProvision(long ctxEnv, String peerIdentifier, String provision) {
        synchronized (FrontendCloud.LOCK) {
            Env e = FrontendCloud.get(ctxEnv, Env.class);
            if (e == null) return false;
            try {
                _peers.put(peerIdentifier, key(provision));
                return true;
            } catch (RuntimeException ex) {
                return FrontendCloud.fail(e, "Invalid provision data");
            }
        }
    }

    public static boolean EnvPeerSecured(long ctxEnv, String peerIdentifier, FrontendAuxiliaryEnvPeerSecuredCb callback) {
        synchronized (FrontendCloud.LOCK) {
            if (FrontendCloud.get(ctxEnv, Env.class) == null) return false;
            callback.onEnvPeerSecured(_peers.containsKey(peerIdentifier));
            return true;
        }
    }

    public static boolean EnvStreamOpen(long ctxEnv, int direction, String peerIdentifier, FrontendAuxiliaryEnvStreamOpenCb callback) {
        synchronized (FrontendCloud.LOCK) {
            Env e = FrontendCloud.get(ctxEnv, Env.class);
            if (e == null) return false;
            if (direction != Cipher.ENCRYPT_MODE && direction != Cipher.DECRYPT_MODE) return FrontendCloud.fail(e, "Invalid direction");
            SecretKey key = peerIdentifier.isEmpty() ? _key : _peers.get(peerIdentifier);
            if (key == null) return FrontendCloud.fail(e, "Peer not secured");
            e.streams.put(e.nextStream, new Object[] { direction, key });
            callback.onEnvStreamOpen(e.nextStream++);
            return true;
        }
    }

    public static boolean EnvStreamClose(long ctxEnv, int streamIdentifier) {
        synchronized (FrontendCloud.LOCK) {
            Env e = FrontendCloud.get(ctxEnv, Env.class);
            if (e == null) return false;
            if (e.streams.remove(streamIdentifier) == null) return FrontendCloud.fail(e, "No such stream");
            return true;
        }
    }

    public static boolean EnvStreamProcess(long ctxEnv, int streamIdentifier, byte[] inData, byte[] outData, FrontendAuxiliaryEnvStreamProcessCb callback) {
        synchronized (FrontendCloud.LOCK) {
            Env e = FrontendCloud.get(ctxEnv, Env.class);
            if (e == null) return false;
            Object[] stream = e.streams.get(streamIdentifier);
            if (stream == null) return FrontendCloud.fail(e, "No such stream");
            int direction = (Integer) stream[0];
            try {
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                byte[] result;
                if (direction == Cipher.ENCRYPT_MODE) {
                    byte[] iv = new byte[12];
                    _random.nextBytes(iv);
                    cipher.init(direction, (SecretKey) stream[1], new GCMParameterSpec(128, iv));
                    byte[] sealed = cipher.doFinal(inData);
                    result = new byte[iv.length + sealed.length];
                    System.arraycopy(iv, 0, result, 0, iv.length);
                    System.arraycopy(sealed, 0, result, iv.length, sealed.length);
                } else {
                    if (inData.length < 12 + 16) return FrontendCloud.fail(e, "Decryption failed");
                    cipher.init(direction, (SecretKey) stream[1], new GCMParameterSpec(128, inData, 0, 12));
                    result = cipher.doFinal(inData, 12, inData.length - 12);
                }
                if (result.length > outData.length) return FrontendCloud.fail(e, "Output buffer too small");
                System.arraycopy(result, 0, outData, 0, result.length);
                callback.onEnvStreamProcess(inData.length, result.length);
                return true;
            } catch (GeneralSecurityException ex) {
                return FrontendCloud.fail(e, direction == Cipher.ENCRYPT_MODE ? "Encryption failed" : "Decryption failed");
            }
        }
    }

    /** An AES-256 key from its Base64 text; throws IllegalArgumentException if it is none. */
    private static SecretKey key(String text) {
        byte[] bytes = Base64.getDecoder().decode(text);
        if (bytes.length != 32) throw new IllegalArgumentException();
        return new SecretKeySpec(bytes, "AES");
    }
}
