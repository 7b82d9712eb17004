package app.meeting.room

object MeetingConst {
    /**
     * Most member cells on one page of the meeting grid, as in the VoIP grid.
     */
    const val MAX_PER_PAGE = 12
}
