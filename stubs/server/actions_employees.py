# Stand-in for the app's backend server: ad-hoc hires (new employee, replacement/new-route data), rotations, store attendance.
import json

from frame import action, ok, err, DB, now, find, today

# employee records keep display designations; the hire screens speak in codes
CODE_OF = {'Driver': 'DRIVER', 'Lady Care': 'LADY_CARE', 'Lady Child Care': 'LADY_CARE'}
NAME_OF = {'DRIVER': 'Driver', 'LADY_CARE': 'Lady Child Care'}
STATUS_WORD = {'P': 'PRESENT', 'A': 'ABSENT', 'H': 'HOLIDAY'}


def full_name(e):
    return (e['first_name'] + ' ' + e['last_name']).strip() if e else '-'


def site(seq):
    return find(DB['sites'], school_seq=seq)


def route(seq):
    return find(DB['routes'], route_seq=seq)


def vehicle_of(emp_id):
    return next((v for v in DB['vehicles'] if emp_id and emp_id in (v['driver_id'], v['lcc_id'])), None)


def vehicle_row(v):
    r = route(v.get('route_seq', '-1'))
    return {'vehicle_seq': v['vehicle_seq'], 'registration_number': v['registration_number'],
            'route_seq': r['route_seq'] if r else '-1', 'route_name': r['route_name'] if r else '-'}


# ---- data for the add-new-employee screen and its hire dialogs ----------------------------------

@action('GET_ALL_SITE_EMP_DETAILS')
def get_all_site_emp_details(req):
    site_seq = req.f.get('site_seq', '').strip()
    rows = []
    for e in DB['employees']:
        if e['school_seq'] != site_seq or e.get('status') == 'INACTIVE':
            continue
        v = vehicle_of(e['emp_id'])
        vr = vehicle_row(v) if v else {'vehicle_seq': '-1', 'registration_number': '-', 'route_seq': '-1', 'route_name': '-'}
        rows.append({'first_name': e['first_name'], 'last_name': e['last_name'], 'employee_id': e['emp_id'],
                     'employee_id_org': e['employee_id_org'], 'designation': CODE_OF.get(e['designation'], e['designation']),
                     'registration_number': vr['registration_number'], 'vehicle_seq': vr['vehicle_seq'],
                     'route_name': vr['route_name'], 'route_seq': vr['route_seq']})
    return ok(rows) if rows else err('NO_DATA_FOUND')


@action('GET_SITE_ROUTES')
def get_site_routes(req):
    rows = [{'route_name': r['route_name'], 'route_seq': r['route_seq']}
            for r in DB['routes'] if r['school_seq'] == req.f.get('site_seq', '').strip()]
    return ok(rows) if rows else err('NO_DATA_FOUND')


@action('GET_NOT_ASGN_SITES')
def get_not_asgn_sites(req):
    """Sites not assigned to the supervisor emp_id (read by the hire dialog and the fuel screen)."""
    user = find(DB['users'], emp_id=req.f.get('emp_id', '').strip())
    if user is None:
        return err('INVALID_USERID')
    rows = [{'school_seq': s['school_seq'], 'school_name': s['school_name']}
            for s in DB['sites'] if s['school_seq'] not in user.get('sites', [])]
    return ok(rows) if rows else err('NO_DATA_FOUND')


@action('GET_REPLACEMENT_REASONS')
def get_replacement_reasons(req):
    return ok([{'param_name': r['param_name'], 'param_id': r['param_id']} for r in DB['replacement_reasons']])


@action('GET_UNASSIGNED_VEHICLES')
def get_unassigned_vehicles(req):
    slot = {'DRIVER': 'driver_id', 'LADY_CARE': 'lcc_id'}.get(req.f.get('emp_type', ''))
    if slot is None:
        return err('MISSING_INPUT')
    return ok([vehicle_row(v) for v in DB['vehicles']
               if v['school_seq'] == req.f.get('site_seq', '').strip() and not v[slot]])


@action('GET_VEHICLE_ROUTES')
def get_vehicle_routes(req):
    rows = [vehicle_row(v) for v in DB['vehicles'] if v['school_seq'] == req.f.get('site_seq', '').strip()]
    return ok(rows) if rows else err('NO_DATA_FOUND')


@action('CHECK_EMP_EXIST')
def check_emp_exist(req):
    aadhaar, licence = req.f.get('aadhaar_no', '').strip(), req.f.get('license_no', '').strip()
    rows = []
    for e in DB['employees']:
        if (aadhaar and e.get('aadhaar_no') == aadhaar) or (licence and e.get('license_no') == licence):
            s = site(e['school_seq'])
            rows.append({'EMP_NAME': full_name(e), 'EMP_ID': e['employee_id_org'],
                         'LAST_SITE': s['school_name'] if s else '-', 'FROM_DATE': e.get('date_of_joining', '-'),
                         'TO_DATE': e.get('date_of_leaving', '-')})
    return ok(rows)


@action('ADD_ADHOC_EMPLOYEE')
def add_adhoc_employee(req):
    f = req.f
    designation, site_seq = f.get('designation', ''), f.get('office_location', '').strip()
    if designation not in NAME_OF or not f.get('first_name', '').strip() or not f.get('contact_number', '').strip():
        return err('MISSING_INPUT')
    if site(site_seq) is None:
        return err('INVALID_SITE')
    hire_type = f.get('hire_type', '')
    vehicle = None
    if hire_type == 'NEW_ROUTE':
        vehicle = find(DB['vehicles'], vehicle_seq=f.get('vehicle', ''), school_seq=site_seq)
        slot = 'driver_id' if designation == 'DRIVER' else 'lcc_id'
        if vehicle is None or vehicle[slot]:
            return err('VEHICLE_NOT_AVAILABLE')
    elif hire_type == 'REPLCMNT' and find(DB['employees'], emp_id=f.get('replc_emp', '')) is None:
        return err('INVALID_EMPLOYEE')
    new_id = str(max(int(e['emp_id']) for e in DB['employees'] + DB['store_employees']) + 1)
    DB['employees'].append({
        'emp_id': new_id, 'employee_id_org': 'NOR-%s-%s' % ('D' if designation == 'DRIVER' else 'L', new_id),
        'first_name': f['first_name'].strip(), 'last_name': f.get('last_name', '').strip(),
        'designation': NAME_OF[designation], 'contact_number': f['contact_number'].strip(), 'school_seq': site_seq,
        'date_of_joining': today(), 'biometric_regn': 'NO', 'aadhaar_no': f.get('aadhaar_no', ''),
        'license_no': f.get('license_no', ''), 'gender': f.get('gender', ''), 'experience': f.get('experience', ''),
        'group_company': f.get('group_company', ''), 'employee_mgr': f.get('employee_mgr', '')})
    if vehicle is not None:
        vehicle['driver_id' if designation == 'DRIVER' else 'lcc_id'] = new_id
        if vehicle.get('route_seq', '-1') == '-1' and route(f.get('route', '')):
            vehicle['route_seq'] = f['route']
    hire = {k: v for k, v in f.items() if k != '_action_code'}
    hire.update({'new_emp_id': new_id, 'hired_on': now().strftime('%Y-%m-%d %H:%M:%S')})
    DB['adhoc_hires'].append(hire)
    return ok({'new_emp_id': new_id})


# ---- employee rotation (swap of two employees' vehicles for a date) ------------------------------

def rotation_row(r):
    fe, te = find(DB['employees'], emp_id=r['from_emp_id']), find(DB['employees'], emp_id=r['to_emp_id'])
    fv, tv = find(DB['vehicles'], vehicle_seq=r['from_vehicle_seq']), find(DB['vehicles'], vehicle_seq=r['to_vehicle_seq'])
    return {'from_vehicle_seq': r['from_vehicle_seq'], 'to_vehicle_seq': r['to_vehicle_seq'],
            'from_emp_id': r['from_emp_id'], 'to_emp_id': r['to_emp_id'],
            'from_emp_name': full_name(fe), 'to_emp_name': full_name(te),
            'from_regn_no': fv['registration_number'] if fv else '-', 'to_regn_no': tv['registration_number'] if tv else '-',
            'from_emp_type': fe['designation'] if fe else '-',
            'from_employee_id_org': fe['employee_id_org'] if fe else '-', 'to_employee_id_org': te['employee_id_org'] if te else '-'}


@action('GET_EMP_ROTATION')
def get_emp_rotation(req):
    return ok([rotation_row(r) for r in DB['emp_rotations']
               if r['school_seq'] == req.f.get('school_seq', '').strip() and r['date'] == req.f.get('rotation_date', '').strip()])


@action('SAVE_EMP_ROTATION')
def save_emp_rotation(req):
    f = {k: req.f.get(k, '').strip() for k in ('from_vehicle_seq', 'from_emp_id', 'to_vehicle_seq', 'to_emp_id',
                                                 'school_seq', 'updated_by', 'date')}
    if not all(f[k] for k in ('from_vehicle_seq', 'from_emp_id', 'to_vehicle_seq', 'to_emp_id', 'school_seq', 'date')):
        return err('MISSING_INPUT')
    DB['emp_rotations'][:] = [r for r in DB['emp_rotations'] if not (
        r['school_seq'] == f['school_seq'] and r['date'] == f['date'] and r['from_vehicle_seq'] == f['from_vehicle_seq'])]
    DB['emp_rotations'].append(f)
    return ok()


@action('DELETE_EMP_ROTATION')
def delete_emp_rotation(req):
    """No date comes with the request: the pair's rotations from today on are removed."""
    pair = (req.f.get('from_emp_id', '').strip(), req.f.get('to_emp_id', '').strip())
    keep = [r for r in DB['emp_rotations'] if (r['from_emp_id'], r['to_emp_id']) != pair or r['date'] < today()]
    if len(keep) == len(DB['emp_rotations']):
        return err('NO_DATA_FOUND')
    DB['emp_rotations'][:] = keep
    return ok()


# ---- store attendance (employees not attached to a site) ----------------------------------------

def store_staff(req):
    return [e for e in DB['store_employees'] if req.user is None or e['employee_mgr'] == req.user['emp_id']]


def store_record(emp_id, date):
    return find(DB['store_attendance'], employee_id=emp_id, date=date)


def attendance_rows(req):
    try:
        return json.loads(req.f.get('json_data', ''))['attendance']
    except (ValueError, KeyError, TypeError):
        return None


@action('GET_EMPLOYEE_ATTENDANCE_STORES')
def get_employee_attendance_stores(req):
    date = req.f.get('date', '').strip()
    if not date:
        return err('MISSING_INPUT')
    rows = []
    for e in store_staff(req):
        rec = store_record(e['emp_id'], date) or {}
        rows.append({'employee_id': e['emp_id'], 'first_name': e['first_name'], 'last_name': e['last_name'],
                     'designation': e['designation'], 'employee_id_org': e['employee_id_org'],
                     'attendance_status': STATUS_WORD.get(rec.get('attendance_status'), 'NOT_MARKED'),
                     'comment': rec.get('attendance_reason', ''),
                     'submit_status': 'SUBMITTED' if rec.get('submitted') == 'yes' else 'NOT_SUBMITTED'})
    return ok(rows) if rows else err('NO_DATA_FOUND')


@action('SAVE_STORE_ATTENDANCE')
def save_store_attendance(req):
    rows = attendance_rows(req)
    if not rows:
        return err('MISSING_INPUT')
    staff = {e['emp_id'] for e in DB['store_employees']}
    for a in rows:
        if a.get('employee_id') not in staff or not a.get('date'):
            return err('INVALID_EMPLOYEE')
        rec = store_record(a['employee_id'], a['date'])
        if rec and rec['submitted'] == 'yes':
            return err('ATTENDANCE_SUBMITTED')
    for a in rows:
        rec = store_record(a['employee_id'], a['date'])
        if rec is None:
            rec = {'employee_id': a['employee_id'], 'date': a['date'], 'submitted': 'no'}
            DB['store_attendance'].append(rec)
        rec.update({'attendance_status': a.get('attendance_status', ''), 'attendance_reason': a.get('attendance_reason', ''),
                    'saved_by': json.loads(req.f['json_data']).get('emp_id', '')})
    return ok()


@action('SUBMIT_STORE_ATTENDANCE')
def submit_store_attendance(req):
    rows = attendance_rows(req)
    if not rows:
        return err('MISSING_INPUT')
    staff = {e['emp_id'] for e in DB['store_employees']}
    if any(a.get('employee_id') not in staff or not a.get('date') for a in rows):
        return err('INVALID_EMPLOYEE')
    for a in rows:
        rec = store_record(a['employee_id'], a['date'])
        if rec is None:
            rec = {'employee_id': a['employee_id'], 'date': a['date'], 'attendance_status': '',
                   'attendance_reason': ''}
            DB['store_attendance'].append(rec)
        rec.update({'submitted': 'yes', 'submitted_by': req.f.get('employee_id', '')})
    return ok()
