package com.zentaro.ipcviewer.common.codec;

import com.zentaro.ipcviewer.common.delegates.CompletionDelegate;

/**
 * Provides an asf stream parser.
 */
public class AsfParser {

	// current state
	private int _state;

	// expected bytes
	private int _nextExpected;
	private int _nextPadding;
	
	// media streams
	private AsfStream _streamVideo;
	private AsfStream _streamAudio;
	private AsfStream _streamCurrent;
	
	// media streams data
	private int _defaultPacketSize;

	// temp buffer
	private BaseBuffer _buffer;

	// completion
	private CompletionDelegate _completion;


    
	/**
	 * Constructor
	 * @param completion when all buffered data decoded
	 * @throws IllegalArgumentException completion is null
	 */
    public AsfParser(CompletionDelegate completion) {
    	// argument check
    	if (completion == null) {
    		// The parser reports every completed frame through this delegate, so it cannot be
    		// null.
    		throw new IllegalArgumentException();
    	}
    	
		// initialize parser
    	_completion = completion;
    	
		// allocate buffers/streams
    	_buffer = new BaseBuffer(128 * 1024);
    	_streamVideo = new AsfStream();
    	_streamAudio = new AsfStream();
    	
		// reset all indications/buffers
    	reset();
    }

	/**
	 * Resets the parsers state.
	 * All data that has been received but yet not decoded will be lost.
	 */
	public void reset() {
		// remove all data
		_buffer.skip(_buffer.getSize());
		
		// reset state
		_state = AsfState.HEADER_OBJECT;
		_nextExpected = 0;
		_nextPadding = 0;
		
		// reset streams
		_streamVideo.reset();
		_streamAudio.reset();
		// Each stream's object buffer is kept; only ids and positions are cleared.
		_streamCurrent = null;
		_defaultPacketSize = 0;
	}

	/**
	 * Inserts the specified data buffer into the parsers data buffer.
	 * @param buffer the data buffer
	 * @param index start index
	 * @param count number of bytes
	 * @throws IllegalArgumentException the specified data buffer is null - or - specified index/count out of range
	 */
	public void insert(byte[] buffer, int index, int count) {
		// check arguments
		if (buffer == null) {
			throw new IllegalArgumentException("data is null");
		}
		if ((index < 0) || (count < 0)) {
			// parameter out of range
			throw new IllegalArgumentException("parameter out of range");
		}
		if ((index + count) > buffer.length) {
			// parameter out of range
			throw new IllegalArgumentException("parameter out of range");
		}

		// insert into stream buffer
		_buffer.put(buffer, index, count);
	}

	/**
	 * Starts processing the asf data.
	 * @throws Exception the parser state is invalid
	 */
    public void process() throws Exception {
    	// Each handler returns false when the buffer does not yet hold enough bytes, so process()
    	// returns and resumes in the same state after the next insert().
    	boolean processNext = true;
    	
    	while (processNext) {
    		switch (_state) {
    			case AsfState.HEADER_OBJECT:
    				processNext = ProcessHeaderObject();
    				break;
    				
    			case AsfState.FILE_PROPERTIES_OBJECT:
    				processNext = ProcessFilePropertiesObject();
    				break;
    				
    			case AsfState.FILE_PROPERTIES_DATA:
    				processNext = ProcessFilePropertiesData();
    				break;
    				
    			case AsfState.STREAM_PROPERTIES_OBJECT:
    				processNext = ProcessStreamPropertiesObject();
    				break;

    			case AsfState.STREAM_PROPERTIES_DATA:
    				processNext = ProcessStreamPropertiesData();
    				break;

    			case AsfState.DIV_PROPERTIES_OBJECT:
    				processNext = ProcessDivPropertiesObject();
    				break;

    			case AsfState.DIV_PROPERTIES_DATA:
    				processNext = ProcessDivPropertiesData();
    				break;

    			case AsfState.DATA_OBJECT:
    				processNext = ProcessDataObject();
    				break;

    			case AsfState.PACKET_HEADER:
    				processNext = ProcessPacketHeader();
    				break;

    			case AsfState.PACKET_ASSIGNMENT:
    				processNext = ProcessPacketAssignment();
    				break;

    			case AsfState.PACKET_PAYLOAD:
    				processNext = ProcessPacketPayload();
    				break;

    			default:
    				// invalid parser state
    				throw new IllegalStateException("invalid parser state");
    		}
    	}
    }
    
    /**
     * The 30-byte header object header: GUID 16, 64-bit size 8, object count 4, two reserved
     * bytes.
     */
    private boolean ProcessHeaderObject() throws Exception {
    	// clear to process object id/size
    	if (_buffer.getSize() < 30) {
    		return false;
    	}
    	
    	// read object content
    	String objectGuid = AsfHelpers.readGuid(_buffer);
    	long objectSize = AsfHelpers.readUnsignedInt(_buffer);
    	long objectSizeHI = AsfHelpers.readUnsignedInt(_buffer);
    	_buffer.skip(4);
    	_buffer.skip(1);
    	_buffer.skip(1);
    	
    	// validate object
    	if (!objectGuid.equals("75b22630-668e-11cf-a6d9-00aa0062ce6c")) {
    		// invalid object guid for header object
    		throw new IllegalStateException("invalid header object guid");
    	}
    	// Only object sizes that fit into an int are accepted, so the high 32 bits must be zero.
    	if (objectSizeHI != 0x00000000) {
    		// not supported object size
    		throw new IllegalStateException("invalid object size");
    	}
    	if (objectSize < 30 || objectSize > Integer.MAX_VALUE) {
    		// not supported object size
    		throw new IllegalStateException("invalid object size");
    	}

    	// continue with next object
    	_nextExpected = (int)objectSize - 30;
    	// _nextExpected holds the header's remaining body size, but the next state reads a
    	// sub-object at once, so that value is never used as a skip count.
    	_state = AsfState.FILE_PROPERTIES_OBJECT;
    	return true;
    }
    
    /**
     * Reads a file properties object with its fixed 104-byte layout; the packet size fields sit
     * after six 8-byte fields.
     */
    private boolean ProcessFilePropertiesObject() {
    	// clear to process object id/size
    	if (_buffer.getSize() < 104) {
    		return false;
    	}
    	
    	// read object content
    	String objectGuid = AsfHelpers.readGuid(_buffer);
    	long objectSize = AsfHelpers.readUnsignedInt(_buffer);
    	long objectSizeHI = AsfHelpers.readUnsignedInt(_buffer);
    	_buffer.skip(16);
    	_buffer.skip(8);
    	_buffer.skip(8);
    	_buffer.skip(8);
    	_buffer.skip(8);
    	_buffer.skip(8);
    	_buffer.skip(8);
    	long flags = AsfHelpers.readUnsignedInt(_buffer);
    	long minPacketSize = AsfHelpers.readUnsignedInt(_buffer);
    	long maxPacketSize = AsfHelpers.readUnsignedInt(_buffer);
    	_buffer.skip(4);
    	
    	// validate object
    	if (!objectGuid.equals("8cabdca1-a947-11cf-8ee4-00c00c205365")) {
    		// invalid object guid for file properties object
    		throw new IllegalStateException("invalid file properties object guid");
    	}
    	if (objectSizeHI != 0x00000000) {
    		// not supported object size
    		throw new IllegalStateException("invalid object size");
    	}
    	if (objectSize < 104 || objectSize > Integer.MAX_VALUE) {
    		// not supported object size
    		throw new IllegalStateException("invalid object size");
    	}
    	if ((flags & 0x00000001) == 0) {
    		// only broadcast flag set is supported
    		throw new IllegalStateException("unsupported broadcast flag state");
    	}
    	// Every packet must have one fixed size that can hold the 13-byte packet header and the
    	// 18-byte payload assignment, so the payload length is a constant.
    	if (minPacketSize < 13 + 18 || minPacketSize > Integer.MAX_VALUE || minPacketSize != maxPacketSize) {
    		// different min/max packet size not supported - padding will require valid value
    		throw new IllegalStateException("unsupported packet size constraints");
    	}
    	
    	// save packet size
    	_defaultPacketSize = (int) minPacketSize;

    	// continue with next object
    	_nextExpected = (int)objectSize - 104;
    	_state = AsfState.FILE_PROPERTIES_DATA;
    	return true;
    }
    
    private boolean ProcessFilePropertiesData() {
    	// clear to process object data
    	if (_buffer.getSize() < _nextExpected) {
    		return false;
    	}
    	
    	// read object content
    	_buffer.skip(_nextExpected);
 
    	// continue with next object
    	_state = AsfState.STREAM_PROPERTIES_OBJECT;
    	return true;
    }
    
    /**
     * Reads a stream properties object with a 78-byte fixed part; the low 5 bits of flags are the
     * stream number.
     */
    private boolean ProcessStreamPropertiesObject() {
    	// clear to process object id/size
    	if (_buffer.getSize() < 78) {
    		return false;
    	}

    	// read object content
    	String objectGuid = AsfHelpers.readGuid(_buffer);
    	long objectSize = AsfHelpers.readUnsignedInt(_buffer);
    	long objectSizeHI = AsfHelpers.readUnsignedInt(_buffer);
    	String streamType = AsfHelpers.readGuid(_buffer);
    	String errorType = AsfHelpers.readGuid(_buffer);
    	_buffer.skip(8);
    	_buffer.skip(4);
    	_buffer.skip(4);
    	int flags = AsfHelpers.readUnsignedShort(_buffer);
    	_buffer.skip(4);

    	// validate object
    	if (!objectGuid.equals("b7dc0791-a9b7-11cf-8ee6-00c00c205365")) {
    		// invalid object guid for stream properties object
    		throw new IllegalStateException("invalid stream properties object guid");
    	}
    	if (objectSizeHI != 0x00000000) {
    		// not supported object size
    		throw new IllegalStateException("invalid object size");
    	}
    	if (objectSize < 78 || objectSize > Integer.MAX_VALUE) {
    		// not supported object size
    		throw new IllegalStateException("invalid object size");
    	}
    	if (!errorType.equals("20fb5700-5b55-11cf-a8fd-00805f5c442b")) {
    		// only no error correction supported
    		throw new IllegalStateException("unsupported error correction type");
    	}

    	// validate stream
    	if ((flags & 0x00f0) != 0x0000) {
    		// no encryption supported
    		throw new IllegalStateException("unsupported encryption content flag");
    	}
    	switch (streamType) {
    	case "bc19efc0-5b4d-11cf-a8fd-00805f5c442b":
        	// Stream id 0 means not yet seen, so a second video stream, or a stream numbered 0,
        	// cannot be told apart and a second one is rejected.
        	if (_streamVideo.getStreamId() > 0) {
        		throw new IllegalStateException("unsupported video stream count");
        	}
        	_streamVideo.setStreamId(flags & 0x001f);
    		break;

    	case "f8699e40-5b4d-11cf-a8fd-00805f5c442b":
        	if (_streamAudio.getStreamId() > 0) {
        		throw new IllegalStateException("unsupported audio stream count");
        	}
        	_streamAudio.setStreamId(flags & 0x001f);
    		break;

    	default:
    		throw new IllegalStateException("unsupported stream type");
    	}

    	// continue with next object
    	_nextExpected = (int)objectSize - 78;
    	_state = AsfState.STREAM_PROPERTIES_DATA;
    	return true;
    }
    
    private boolean ProcessStreamPropertiesData() {
    	// clear to process object data and the next object's guid
    	if (_buffer.getSize() < _nextExpected + 16) {
    		return false;
    	}
    	
    	// read object content
    	_buffer.skip(_nextExpected);
 
    	// continue with next object; a header may declare one stream only (a camera with audio
    	// disabled), so another stream properties object is read only when one follows
    	boolean nextIsStream = AsfHelpers.readGuid(_buffer.peek(16)).equals("b7dc0791-a9b7-11cf-8ee6-00c00c205365");
		_state = _streamVideo.getStreamId() > 0 && _streamAudio.getStreamId() > 0 || !nextIsStream ? AsfState.DIV_PROPERTIES_OBJECT : AsfState.STREAM_PROPERTIES_OBJECT;
    	return true;
    }
    
    /**
     * Reads a generic 24-byte object header; every object other than the data object is skipped
     * through DIV_PROPERTIES_DATA.
     */
    private boolean ProcessDivPropertiesObject() {
    	// clear to process object id/size
    	if (_buffer.getSize() < 24) {
    		return false;
    	}

    	// read object content
    	String objectGuid = AsfHelpers.readGuid(_buffer);
    	long objectSize = AsfHelpers.readUnsignedInt(_buffer);
    	long objectSizeHI = AsfHelpers.readUnsignedInt(_buffer);

    	// validate object
    	if (objectSizeHI != 0x00000000) {
    		// not supported object size
    		throw new IllegalStateException("invalid object size");
    	}
    	if (objectSize < 24 || objectSize > Integer.MAX_VALUE) {
    		// not supported object size
    		throw new IllegalStateException("invalid object size");
    	}

    	// process object data
    	int nextState = AsfState.DIV_PROPERTIES_DATA;
    	if (objectGuid.equals("75b22636-668e-11cf-a6d9-00aa0062ce6c")) {
    		// check data object size
    		if (objectSize != 50) {
    			// unsupported data object size
    			throw new IllegalStateException("unsupported data object size");
    		}
    		// The data object's remaining 26 bytes are read by ProcessDataObject, and the unused
    		// _nextExpected (50 - 24 = 26) matches that.
    		nextState = AsfState.DATA_OBJECT;
    	}

    	// continue with next object
    	_nextExpected = (int)objectSize - 24;
    	_state = nextState;
    	return true;
    }
    
    private boolean ProcessDivPropertiesData() {
    	// clear to process object data
    	if (_buffer.getSize() < _nextExpected) {
    		return false;
    	}
    	
    	// read object content
    	_buffer.skip(_nextExpected);
 
    	// continue with next object
    	_state = AsfState.DIV_PROPERTIES_OBJECT;
    	return true;
    }
    
    private boolean ProcessDataObject() {
    	// clear to process data header
    	if (_buffer.getSize() < 26) {
    		return false;
    	}

    	// read object content
    	_buffer.skip(16);
    	long totalDataPackets = AsfHelpers.readUnsignedInt(_buffer);
    	long totalDataPacketsHI = AsfHelpers.readUnsignedInt(_buffer);
    	_buffer.skip(2);

    	// validate objects
    	if (totalDataPackets != 0x00000000 || totalDataPacketsHI != 0x00000000) {
    		// only an unknown count of data packets is supported
    		throw new IllegalStateException("unsupported total data packets");
    	}

    	// continue with next object
    	_state = AsfState.PACKET_HEADER;
    	return true;
    }
    
    /**
     * Accepts only one exact 13-byte packet header layout, so each field sits at a fixed offset.
     */
    private boolean ProcessPacketHeader() {
    	// clear to process packet header
    	if (_buffer.getSize() < 13) {
    		return false;
    	}

    	// read packet header content
    	int eccFlags = _buffer.get();
    	_buffer.skip(2);
    	int lengthTypeFlags = _buffer.get();
    	int propertyFlags = _buffer.get();
    	int padding = AsfHelpers.readUnsignedShort(_buffer);
    	_buffer.skip(4);
    	_buffer.skip(2);

    	// validate payload
		if ((eccFlags & 0x000f) != 0x0002) {
			throw new IllegalStateException("unsupported ecc data length");
		}
		if ((eccFlags & 0x00f0) != 0x0080) {
			throw new IllegalStateException("unsupported ecc flags");
		}
		if (lengthTypeFlags != 0x10) {
			throw new IllegalStateException("unsupported length type flags");
		}
		if (propertyFlags != 0x7d) {
			throw new IllegalStateException("unsupported property flags");
		}
		// The padding must fit inside the fixed payload area, so the payload length in
		// ProcessPacketPayload never goes negative.
		if (padding > _defaultPacketSize - 13 - 18) {
			throw new IllegalStateException("invalid padding length");
		}

		// continue with next packet
    	_nextPadding = padding;
    	_state = AsfState.PACKET_ASSIGNMENT;
    	return true;
    }
    
    private boolean ProcessPacketAssignment() {
    	// clear to process packet payload assignment
    	if (_buffer.getSize() < 18) {
    		return false;
    	}

    	// read packet payload assignment content
    	int streamNumber = _buffer.get();
    	_buffer.skip(4);
    	_buffer.skip(4);
    	_buffer.skip(1);
    	long mediaObjectLength = AsfHelpers.readUnsignedInt(_buffer);
    	_buffer.skip(4);
    	
    	// validate payload assignment
    	byte payloadStreamNumber = (byte)(streamNumber & 0x7f);
    	if (payloadStreamNumber != _streamVideo.getStreamId() && payloadStreamNumber != _streamAudio.getStreamId()) {
    		// stream number invalid
    		throw new IllegalStateException("invalid stream number");
    	}
    	if (mediaObjectLength > Integer.MAX_VALUE) {
    		// media object length not supported
    		throw new IllegalStateException("invalid media object length");
    	}
    	
    	// schedule current stream
    	if (payloadStreamNumber == _streamVideo.getStreamId()) {
    		_streamCurrent = _streamVideo;
    	} else {
    		_streamCurrent = _streamAudio;
    	}
    	// Each packet sets the object size again; the bytes still add up across packets until
    	// checkComplete.
    	_streamCurrent.setObjectSize((int)mediaObjectLength);

		// continue with next packet
    	_nextExpected = _defaultPacketSize - 13 - 18;
    	_state = AsfState.PACKET_PAYLOAD;
    	return true;
    }
    
    /**
     * Each packet carries exactly one payload followed by its padding; both are removed here.
     */
    private boolean ProcessPacketPayload() {
    	// clear to process packet payload
    	if (_buffer.getSize() < _nextExpected) {
    		return false;
    	}

    	// process payload and padding
    	_streamCurrent.transfer(_buffer, _nextExpected - _nextPadding);
    	_buffer.skip(_nextPadding);

    	// check if stream is complete
    	if (_streamCurrent.checkComplete()) {
    		AsfEvent evt;
    		if (_streamCurrent == _streamVideo) {
    			// The event hands over the stream's own buffer, which is reused after setFree, so
    			// a receiver must use or copy it inside onCompleted.
    			evt = new AsfEvent(_streamVideo.getObjectData(), _streamVideo.getObjectSize(), null, 0);
    		} else {
    			evt = new AsfEvent(null, 0, _streamAudio.getObjectData(), _streamAudio.getObjectSize());
    		}

			// notify completion
			_completion.onCompleted(evt);
			
			// free stream
	    	_streamCurrent.setFree();
    	}

		// continue with next packet
    	_state = AsfState.PACKET_HEADER;
    	return true;
    }
}
