[playlist]
NumberOfEntries=2
File1=http://streams.radio-stations.example/streams/rock.mp3
Title1=Rock PLS
File2=http://streams.radio-stations.example/streams/rock.mp3
Title2=Rock PLS again
Version=2
