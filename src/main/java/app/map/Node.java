package app.map;

// Pathfinding search node
final class Node {
    
    short tileX, tileY;       // Map position
    short weight = 0;
    int distance = 0;
    int depth = 0;
    Node parent = null;       // Parent node
    
    /**
     * Neither map nor parent is stored, so the parent field stays null.
     */
    public Node(Level map, Node parent, short x, short y) {
        tileX = x;
        tileY = y;
    }
}
