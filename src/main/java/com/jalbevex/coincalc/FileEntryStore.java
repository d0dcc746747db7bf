package com.jalbevex.coincalc;

/************* 좁은 의미의 DB 대용으로 쓸 수 있는 '저장 배열 저장소 파일' 관련 **************************************

   작은 양의 데이터를 파일 형태로 저장하는데 적합한 구조의 파일을 만들자.

   파일의 맨 첫 4byte(32bit / int) 에는 총 데이터 항목 개수를 갖고 있는다.

   각 항목 데이터 당 총 4 byte 데이터 길이 값이 먼저 위치하고,
   그 데이터 길이 값 다음에 Byte Array 데이터가 위치한다.

// 항목 데이터가 모두 사라지면 0 (x00)

*******************************************************************************************************************/
public class FileEntryStore {
    /**
     * The file layout is a 4-byte entry count at offset 0, followed by one record per entry: a
     * 4-byte length and then that many data bytes. For example, a 2-byte entry and a 1-byte entry
     * make 4 + (4 + 2) + (4 + 1) = 15 bytes. Paths are joined by plain concatenation, so dirPath
     * must end with a separator.
     */
    private String dirPath;
    private String fileName;

    public FileEntryStore(String _dirPath, String _fileName)
    {
        dirPath = _dirPath;
        fileName = _fileName;
    }

    public boolean exists() {
        return Util.fileExists(dirPath+fileName);
    }

    // 추가 입력
    public String write(String _s)
    {
        return write(_s, false);
    }

    // @ _unique : 중복 문자열 입력 방지 기능
    public String write(String _s, boolean _unique)
    {
        if(Util.isEmpty(_s))
        {
            return "fail: empty input";
        }
        // The duplicate check runs only when the file exists, because a missing file holds no
        // entries.
        if(Util.fileExists(dirPath+fileName))
        {
            if(_unique)
            {
                if(contains(_s))
                {
                    // A duplicate returns null, not a failure string, so callers must tell null
                    // apart from a success result.
                    return null;
                }
            }
        }
        return write(Util.stringToBytes(_s));
    }

    // 추가 입력
    public String write(byte[] _b)
    {
        if(_b == null)
        {
            return "fail: empty input";
        }
        try
        {
            String resultStr;
            if(Util.fileExists(dirPath+fileName))
            {
                // 기존 문자열 개수
                int totalEntries = Util.readInt(dirPath+fileName, 0);
                if(totalEntries < 0)
                {
                    totalEntries = 0;
                }
                // A new record goes after the last counted record. For example, with a 15-byte
                // file the length goes to 15, the data to 19, and the count becomes 3.
                int lastBytesPos = 4;
                for(int i = 0; i < totalEntries; i++)
                {
                    lastBytesPos += 4 + Util.readInt(dirPath+fileName, lastBytesPos);
                }
                if(lastBytesPos < 0)
                {
                    lastBytesPos = 1;
                }
                // The length and the data are written before the count. If a step fails, the count
                // stays at its old value and readers, which walk only that many records, ignore
                // the trailing bytes.
                resultStr = Util.writeInt(_b.length, dirPath, fileName, lastBytesPos);
                if(Util.isError(resultStr))
                {
                    return resultStr;
                }
                resultStr = Util.writeBytesAt(_b, dirPath, fileName, lastBytesPos+4);
                if(Util.isError(resultStr))
                {
                    return resultStr;
                }
                // total 문자열 개수 업데이트
                resultStr = Util.writeInt(totalEntries+1, dirPath, fileName, 0); // 첫 파트는 개수를 갖고 있는다.
            }
            else
            {
                // In a new file the first record starts right after the count: the length at 4 and
                // the data at 8. The count is written last.
                resultStr = Util.writeInt(_b.length, dirPath, fileName, 4); // 첫 파트는 개수를 갖고 있는다
                if(Util.isError(resultStr))
                {
                    return resultStr;
                }
                resultStr = Util.writeBytesAt(_b, dirPath, fileName, 8); // 첫 파트는 개수를 갖고 있는다
                if(Util.isError(resultStr))
                {
                    return resultStr;
                }
                // total 문자열 개수 업데이트
                resultStr = Util.writeInt(1, dirPath, fileName, 0); // 첫 파트는 개수를 갖고 있는다.
            }
            return resultStr;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            // On an exception, the trace text is returned in place of a result string.
            return Util.getExceptionTraceString(e);
        }
    }

    // 지정 문자열과 동일한 항목이 있는지 여부
    public boolean contains(String _s)
    {
        try
        {
            if (Util.isEmpty(_s)) {
                return false;
            }
            if (!Util.fileExists(dirPath + fileName)) {
                return false;
            }
            // 항목 개수
            int totalEntries = Util.readInt(dirPath + fileName, 0L);
            if (totalEntries < 1) {
                return false;
            }
            long contentPos = 0;
            long lastBytesPos = 4; // 아래 반복문을 통해서 마지막에 대한 값을 지속적으로 갱신한다.
            int contentLength = 0;
            byte[] results;
            String itemStr;
            // Records can only be found one after another, because each stored length gives the
            // offset of the next record.
            for (int i = 0; i < totalEntries; i++) {
                contentPos = lastBytesPos; // content 를 읽어서 문자열로 변환하기 위해
                contentLength = Util.readInt(dirPath + fileName, contentPos);
                contentPos += 4;
                results = Util.readBytes(dirPath + fileName, (int) contentPos, contentLength);
                // An unreadable record is not compared, but the offset still advances by its
                // stored length.
                if (results != null) {
                    // 이후 현재 문자열과 지정 문자열을 비교하자.
                    itemStr = Util.bytesToString(results);
                    if (Util.isSame(itemStr, _s)) {
                        return true;
                    }
                }
                lastBytesPos = contentPos + contentLength; // 문자열 길이값 & 실제 데이터 두 가지 파트 이기 때문에 (4바이트 + 가변 길이)
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }



    // @ _index index (0 based)
    public boolean removeAt(int _index)
    {
        if(_index < 0)
        {
            return false;
        }
        boolean result = false;
        try
        {
            if(!Util.fileExists(dirPath+fileName))
            {
                return false;
            }
            int totalEntries = Util.readInt(dirPath+fileName, 0L);
            if(totalEntries < 1)
            {
                return false;
            }
            // An index at or past the stored count returns false and changes nothing.
            if(_index >= totalEntries)
            {
                return false;
            }
            long contentStartPos = 0;
            long lastBytesPos = 4; // 첫 4 byte 에는 전체 항목의 개수
            int contentLength = 0;
            for(int i = 0; i < totalEntries; i++)
            {
                contentStartPos = lastBytesPos; // content 를 읽어서 문자열로 변환하기 위해
                contentLength = Util.readInt(dirPath+fileName, contentStartPos);
                contentStartPos = contentStartPos + 4; // 4byte length info

                if(i == _index)
                {
                    // This removes the 4-byte length together with the data, starting at the
                    // length's offset. For example, a length at 10 with a value of 5 removes 9
                    // bytes from offset 10. The count is rewritten only after the removal
                    // succeeds, and the result is false if that rewrite fails.
                    if(Util.isOk(Util.removeBytesAt(dirPath + fileName, (int) (contentStartPos - 4), contentLength + 4)))
                    {
                        result = Util.isOk(Util.writeInt(totalEntries - 1, dirPath, fileName, 0));
                    }
                    return result;
                }
                lastBytesPos = contentStartPos + contentLength; // 문자열 길이값 & 실제 데이터 두 가지 파트 이기 때문에 (4바이트 + 가변 길이)
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }

    // 지정 문자열 간 일치하는 항목을 전부 제거한다.
    public boolean remove(String _s)
    {
        boolean result = false;
        try
        {
            if(Util.isEmpty(_s))
            {
                return false;
            }
            if(!Util.fileExists(dirPath+fileName))
            {
                return false;
            }
            // 항목 개수
            int totalEntries = Util.readInt(dirPath+fileName, 0L);
            if(totalEntries < 1)
            {
                return false;
            }
            long contentPos = 0;
            long lastBytesPos = 4; // 아래 반복문을 통해서 마지막에 대한 값을 지속적으로 갱신한다.
            int contentLength = 0;
            byte[] results;
            String itemStr;
            int removedEntries = 0;
            for(int i = 0; i < totalEntries; i++)
            {
                contentPos = lastBytesPos; // content 를 읽어서 문자열로 변환하기 위해
                contentLength = Util.readInt(dirPath+fileName, contentPos);

                contentPos = contentPos + 4;
                results = Util.readBytes(dirPath+fileName, (int) contentPos, contentLength);
                if(results != null)
                {
                    // 이후 현재 문자열과 지정 문자열을 비교하자.
                    itemStr = Util.bytesToString(results);
                    if(Util.isSame(itemStr, _s)) {
                        if (Util.isOk(Util.removeBytesAt(dirPath + fileName, (int) (contentPos - 4), contentLength + 4))) {
                            // The following records have moved down by the removed size, so the
                            // next one starts at this same offset.
                            lastBytesPos = contentPos - 4; // 항목이 삭제되었으므로 다음 항목은 같은 위치에서 시작한다.
                            removedEntries = removedEntries + 1;
                            continue;
                        }
                    }
                }
                lastBytesPos = contentPos + contentLength; // 문자열 길이값 & 실제 데이터 두 가지 파트 이기 때문에 (4바이트 + 가변 길이)
            }
            // With no match, the count is not rewritten and the result is false.
            if(removedEntries > 0)
            {
                // The count is lowered once by the number of matches removed, and it never goes
                // below 0.
                result = Util.isOk(Util.writeInt( (totalEntries - removedEntries) < 0 ? 0 : (totalEntries - removedEntries), dirPath, fileName, 0));
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }


    public Util.ItemList<byte[]> readAllBytes()
    {
        try
        {
            if(!Util.fileExists(dirPath+fileName))
            {
                return null;
            }
            // 항목 개수
            int totalEntries = Util.readInt(dirPath+fileName, 0L);
            if(totalEntries < 1)
            {
                // An empty store returns null, not an empty list.
                return null;
            }
            Util.ItemList<byte[]> result = new Util.ItemList<>();
            long contentPos = 0;
            long lastBytesPos = 4; // 아래 반복문을 통해서 마지막에 대한 값을 지속적으로 갱신한다.
            int contentLength = 0;
            byte[] results;
            for(int i = 0; i < totalEntries; i++)
            {
                contentPos = lastBytesPos;
                contentLength = Util.readInt(dirPath+fileName, contentPos);
                contentPos = contentPos + 4;
                results = Util.readBytes(dirPath+fileName, (int) contentPos, contentLength);
                if(results != null)
                {
                    // Unreadable records are left out, so positions in this list can differ from
                    // the indexes used by removeAt.
                    result.add(results);
                }
                lastBytesPos = contentPos + contentLength; // 문자열 길이값 & 실제 데이터 두 가지 파트 이기 때문에 (4바이트 + 가변 길이)
            }
            return result;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    // 미리 배열로 읽을 수 있는 스타일을 만들어 준다.
    // 읽는 도중 오류가 나면 그때까지 읽은 항목을 반환한다.
    public Util.StoredValues readAllStrings()
    {
        Util.StoredValues storedValues = null;
        try
        {
            if(!Util.fileExists(dirPath+fileName))
            {
                return null;
            }
            // 항목 개수
            int totalEntries = Util.readInt(dirPath+fileName, 0L);
            if(totalEntries < 1)
            {
                return null;
            }
            storedValues = new Util.StoredValues();
            long contentPos = 0;
            long lastBytesPos = 4; // 아래 반복문을 통해서 마지막에 대한 값을 지속적으로 갱신한다.
            int contentLength = 0;
            byte[] results;
            String itemStr;
            for(int i = 0; i < totalEntries; i++)
            {
                contentPos = lastBytesPos;
                contentLength = Util.readInt(dirPath + fileName, contentPos);

                contentPos = contentPos + 4;
                results = Util.readBytes(dirPath+fileName, (int) contentPos, contentLength);
                if(results != null)
                {
                    itemStr = Util.bytesToString(results);
                    // Empty strings are not added.
                    if(Util.hasText(itemStr))
                    {
                        storedValues.add(itemStr, true);
                    }
                }
                lastBytesPos = contentPos + contentLength; // 문자열 길이값 & 실제 데이터 두 가지 파트 이기 때문에 (4바이트 + 가변 길이)
            }
            return storedValues;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        // After an exception, the entries read so far are returned. The result is null if the
        // failure came before storedValues was created.
        return storedValues;
    }

}
