package isee.vitrin.tvl.models;

/**
 * One server node of a center, as the node list gives it.
 */
public class Node {
    private String center;
    private String ip;
    /**
     * Port and weight stay text, as the list gives them; weight is kept but has no getter.
     */
    private String port;
    private String weight;

    public Node(String center, String ip, String port, String weight) {
        this.center = center;
        this.ip = ip;
        this.port = port;
        this.weight = weight;
    }

    public String getIp() {
        return ip;
    }

    public String getPort() {
        return port;
    }
}
