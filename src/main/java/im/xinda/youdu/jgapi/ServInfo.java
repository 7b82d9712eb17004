/*
 * Immutable holder of an int, a name, an address string and a port int, fixed at construction and
 * read through getters and toString.
 */
package im.xinda.youdu.jgapi;

public final class ServInfo {

    final int mBuin;
    final String mName;
    final String mAddr;
    final int mPort;

    public ServInfo(
        int buin,
        String name,
        String addr,
        int port)
    {
        // Nothing checks the port range or address format; values are kept exactly as passed.
        this.mBuin = buin;
        this.mName = name;
        this.mAddr = addr;
        this.mPort = port;
    }

    public String getAddr()
    {
        return mAddr;
    }

    public int getBuin()
    {
        return mBuin;
    }

    public String getName()
    {
        return mName;
    }

    public int getPort()
    {
        return mPort;
    }

    @Override
    public String toString() {

        return "ServInfo" + "{" +
			"mBuin=" + mBuin + "," +
			"mName=" + mName + "," +
			"mAddr=" + mAddr + "," +
			"mPort=" + mPort + "}";
    }
}
